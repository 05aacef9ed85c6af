package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.widgets.EPassportFormEditText;

/**
 * Account page of the login pager: the account and password typed in, read by the hosting screen
 * when it logs in. This layout has no tenant field, so the tenant is empty.
 */
public class EPassportAccountLoginFragment extends BaseFragment {

    private EPassportFormEditText nameForm;
    private EPassportFormEditText passwordForm;

    public static EPassportAccountLoginFragment instance() {
        return new EPassportAccountLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameForm = view.findViewById(R.id.pfet_input_account);
        passwordForm = view.findViewById(R.id.pfet_input_password);
    }

    public String getTenantId() {
        return "";
    }

    public String getUserName() {
        return nameForm == null ? "" : nameForm.getText();
    }

    public String getPassword() {
        return passwordForm == null ? "" : passwordForm.getText();
    }
}
