/*
 * Collects a tenant and an account name for one step of the find-password flow and asks
 * VerifyTenantAndAccountPresenter to send an SMS for them. The launch mode stored by newInstance
 * sets the presenter's mode and the page id and cid reported in onStart and onStop. The tenant row
 * is shown only when the theme's isShowTenant is true, and the commit check follows the same flag.
 * A success from the presenter moves the flow on through the OnStepCallBack given to
 * setOnStepCallBack, and a failure shows the error message.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.password.FindPasswordConst;
import com.meituan.epassport.modules.password.contract.OnStepCallBack;
import com.meituan.epassport.modules.password.contract.VerifyTenantAndAccountContract;
import com.meituan.epassport.modules.password.presenter.VerifyTenantAndAccountPresenter;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class VerifyTenantAndAccountFragment extends BaseFragment
        implements VerifyTenantAndAccountContract.View {

    private InputClearText mTenantIct;
    private InputClearText mAccountIct;

    private Button mCommitButton;
    private VerifyTenantAndAccountPresenter mPresenter;
    /**
     * Stays 1 unless launch_type is present in the arguments.
     */
    private int mMode = 1;
    private OnStepCallBack mOnStepCallBack;
    /**
     * Passed to the presenter in onCreate; setMap rebinds only this field, not the reference the
     * presenter already holds.
     */
    private Map<String, String> mMap = new HashMap<>();

    public static VerifyTenantAndAccountFragment newInstance(int mode) {
        VerifyTenantAndAccountFragment fragment = new VerifyTenantAndAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mMode = getArguments().getInt("launch_type",
                    1);
        }
        mPresenter = new VerifyTenantAndAccountPresenter(this, mMode, mMap);
        // Turns off automatic page tracking for this page id because onStart and onStop report the
        // page by hand.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_verfiy_tenant_and_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTenantIct = (InputClearText)view.findViewById(R.id.tenant_ict);
        mAccountIct = (InputClearText)view.findViewById(R.id.account_ict);
        mCommitButton = (Button)view.findViewById(R.id.commit_btn);
        mCommitButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());
        // With tenants hidden, both the divider and the input row are set to GONE, so they take no
        // space in the layout.
        if(!BizThemeManager.THEME.isShowTenant()) {
            view.findViewById(R.id.tenant_divider).setVisibility(View.GONE);
            view.findViewById(R.id.tenant_container).setVisibility(View.GONE);
        }
        mCommitButton.setOnClickListener(v -> {
            String tenant = mTenantIct.getText().toString();
            String account = mAccountIct.getText().toString();
            // The account is checked first, and the tenant is required only while the theme shows
            // the tenant row. Example: the theme hides tenants and the account is filled with the
            // tenant empty, so the request goes out with an empty tenant string.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(getContext(), getString(R.string.epassport_please_input_bus_acc));
            } else if(BizThemeManager.THEME.isShowTenant() && TextUtils.isEmpty(tenant)) {
                ToastUtil.show(getContext(), getString(R.string.epassport_please_input_bus_num));
            } else {
                mPresenter.sendSmsByTenantAndAccount(tenant, account);
            }
        });
    }

    @Override
    public void onVerifySuccess() {
        // Moves to the next step only if a callback was registered.
        if(mOnStepCallBack != null){
            mOnStepCallBack.onNext();
        }
    }

    @Override
    public void onVerifyFail(Throwable throwable) {
        // How the error is displayed is left to the base fragment's showErrorMsg.
        showErrorMsg(throwable);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void setMap(Map<String, String> map) {
        mMap = map;
    }

    @Override
    public Map<String, String> getMap() {
        return mMap;
    }

    @Override
    public void setOnStepCallBack(OnStepCallBack onStepCallBack) {
        mOnStepCallBack = onStepCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page start and end use step 0 of the current mode, the same id whose automatic tracking
        // onCreate disabled.
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 0), FindPasswordConst.getCid(mMode, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPresenter != null){
            mPresenter.onDestroy();
        }
    }
}
