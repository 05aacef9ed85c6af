/*
 * Collects an account name and password and passes them to EPassportAddAccountPresenter when the
 * button is tapped. initView wires the two form fields and a show/hide password toggle. It also
 * hooks the button to both inputs through StateObservable. The presenter answers through
 * IEPassportAddAccountView, and each result goes first to the EPassportManagerPlugins hook. The
 * fragment's own toast and finish run only when that hook returns false. onDestroy forwards to the
 * presenter so it can clear its request subscriptions.
 */
package com.meituan.epassport.manage.addaccount;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

public class EPassportAddAccountFragment extends BaseFragment implements IEPassportAddAccountView {

    private SimpleActionBar actionBar;
    private EPassportFormEditText nameForm;
    private EPassportFormEditText passwordForm;
    private IEPassportAddAccountPresenter iPresenter;

    public static EPassportAddAccountFragment instance() {
        return new EPassportAddAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it exists before initView wires the button that
        // calls it.
        iPresenter = new EPassportAddAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_add_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        nameForm = (EPassportFormEditText) view.findViewById(R.id.pfet_input_account);
        passwordForm = (EPassportFormEditText) view.findViewById(R.id.pfet_input_password);

        // The toggle goes into the password form, and the field starts masked, matching the
        // toggle's unchecked state.
        passwordForm.addRightView(generatePWDDisplaySwitchView());
        passwordForm.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

        actionBar.showLeftImage();
        Button loginBtn = (Button) view.findViewById(R.id.account_login_btn);
        // Both texts are read when the button is tapped, not when the listener is set.
        loginBtn.setOnClickListener(v -> iPresenter.addAccount(nameForm.getText(), passwordForm.getText()));

        // The button is subscribed to an observable assembled from both edit texts, so its state
        // is driven by these two fields.
        StateObservable.assemble()
                .appendObservable(nameForm.getEditText())
                .appendObservable(passwordForm.getEditText())
                .subscribe(loginBtn);
    }

    private View generatePWDDisplaySwitchView() {
        CheckBox checkBox = new CheckBox(getContext());
        // 24 dp is converted to pixels so the toggle keeps one physical size; at a density of 2.0
        // that is about 48 px.
        int size = DensityUtil.dip2px(getContext(), 24);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        // A transparent button drawable hides the usual check mark, leaving
        // epassport_login_password_img_bg as the toggle's only visual.
        checkBox.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        checkBox.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordForm != null) {
                EditText passwordEt = passwordForm.getEditText();
                if (passwordEt == null) return;
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the caret back at the end of the text after the transformation changes.
                passwordEt.setSelection(passwordEt.length());
            }
        });
        checkBox.setChecked(false);
        return checkBox;
    }


    @Override
    public void onAddAccountSuccess(TokenBaseModel data) {
        // When the hook returns true, it has handled success itself, and the fragment neither
        // toasts nor finishes the activity.
        if (!EPassportManagerPlugins.getEPassportAccountAddHook().onSuccess(getActivity(), data)) {
            showToast("账号添加成功");
            getActivity().finish();
        }
    }

    @Override
    public void onAddAccountFailed(Throwable e) {
        // Only a ServerException reaches the hook or the toast; any other error shows nothing
        // here.
        if (e instanceof ServerException && !EPassportManagerPlugins.getEPassportAccountAddHook().onFailure(getActivity(), e)) {
            showToast(((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter clear its pending request subscriptions.
        iPresenter.onDestroy();
    }
}
