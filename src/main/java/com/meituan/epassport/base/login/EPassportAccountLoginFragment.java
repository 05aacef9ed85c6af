/*
 * Shows the account-and-password login form, with an optional area-code picker, a dropdown of
 * saved accounts that refills any remembered password, a show/hide password toggle and an optional
 * remember-password row. The two display options travel as fragment arguments written by instance
 * and read in onCreate, before initView builds the views in onViewCreated. Login and
 * forgot-password taps are throttled to one per second; a login tap checks that both fields are
 * non-empty and hands account, password, remember flag and area code to the listener given to
 * setLoginListener. The login button's state follows the privacy view and both input fields.
 */
package com.meituan.epassport.base.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.widgets.BottomDialog;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.BaseDropModel;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EPassportAccountLoginFragment extends BaseFragment {
    private Button loginBtn;
    private TextView forgetPw;
    private EPassportFormEditText nameForm;
    private EPassportFormEditText passwordForm;
    private CheckBox pwCheckBox;
    private EPassportDropDown interCodedropDown;
    private LinearLayout checkBoxLayout;
    /**
     * Stays 0 unless the area-code picker is shown, in which case it starts at 86 and follows each
     * selection.
     */
    private int interCode;
    private boolean isShowRememberLayout;
    private boolean isShowInterCode;
    private static final String REMEMBER_PW = "remember_pw";
    private static final String SHOW_INTERCODE = "show_intercode";
    private PrivacyView privacyView;

    private OnAccountLoginListener loginListener;

    public void setLoginListener(OnAccountLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Options go into the arguments bundle so they are read again when the system recreates the
     * fragment.
     */
    public static EPassportAccountLoginFragment instance(boolean isShowInterCode, boolean isShowRememberLayout) {
        EPassportAccountLoginFragment accountLoginFragment = new EPassportAccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(REMEMBER_PW, isShowRememberLayout);
        bundle.putBoolean(SHOW_INTERCODE, isShowInterCode);
        accountLoginFragment.setArguments(bundle);
        return accountLoginFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both flags stay false: no area-code picker and a hidden remember row.
        if (bundle == null) {
            return;
        }
        isShowRememberLayout = bundle.getBoolean(REMEMBER_PW);
        isShowInterCode = bundle.getBoolean(SHOW_INTERCODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        nameForm = view.findViewById(R.id.pfet_input_account);
        passwordForm = view.findViewById(R.id.pfet_input_password);
        pwCheckBox = view.findViewById(R.id.remember_pw);
        checkBoxLayout = view.findViewById(R.id.remember_pw_layout);
        loginBtn = view.findViewById(R.id.account_login_btn);
        forgetPw = view.findViewById(R.id.forget_act_and_pwd);
        loginBtn.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        privacyView = view.findViewById(R.id.privacy_view);

        // The toggle starts unchecked and the field starts masked, so the two agree from the
        // start.
        passwordForm.addRightView(generatePWDDisplaySwitchView());
        passwordForm.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

        accountRightView();

        // throttleFirst passes the first click and drops the rest within one second, so a double
        // tap sends a single login.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> doLogin());
        RxView.clicks(forgetPw).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> toForgotAccountOrPassword());
        if (isShowInterCode) {
            // 国际化，需要选择区号
            showAccountLeftView();
        }

        if (isShowRememberLayout) {
            checkBoxLayout.setVisibility(View.VISIBLE);
            pwCheckBox.setBackgroundResource(BizThemeManager.THEME.getCheckBoxDrawableResId());
            // A tap anywhere on the row toggles the checkbox through performClick.
            checkBoxLayout.setOnClickListener(v -> {
                pwCheckBox.performClick();
            });

            TextView keepPwdTv = view.findViewById(R.id.keep_password_tv);
            keepPwdTv.setTextColor(BizThemeManager.THEME.getKeepPwdHintColor());
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }
        // The login button's state is tied to the privacy view and both edit texts together.
        StateObservable.assemble()
                .appendObservable(privacyView)
                .appendObservable(nameForm.getEditText())
                .appendObservable(passwordForm.getEditText())
                .subscribe(loginBtn);
    }

    private void accountRightView() {
        List<String> accountList = EPassportPersistUtil.getAllHistoryAccounts();

        // With no saved accounts the name field gets no dropdown at all.
        if (accountList == null || accountList.size() == 0) {
            return;
        }
        List<BaseDropModel> dropModelList = ViewUtils.createDropViewData(accountList);
        // Picking a saved account fills the name field and, through displayPassword, any password
        // stored for that account.
        nameForm.addRightView(ViewUtils.interCodeDropDown(getActivity(), dropModelList, null, selectObject -> {
            if (selectObject instanceof BaseDropModel) {
                BaseDropModel dropModel = (BaseDropModel) selectObject;
                String account = dropModel.getShowName();
                nameForm.setText(account);
                EPassportAccountLoginFragment.this.displayPassword(account);
            }
        }));
    }

    private void showAccountLeftView() {
        if (nameForm == null) {
            return;
        }
        // Set before the picker is built, so a login without any selection sends 86.
        interCode = 86;
        interCodedropDown = ViewUtils.interCodeDropDown(getActivity(), EPassportConstants.INTER_CODE_ARRAY, getString(R.string.epassport_phone_inter_code_default), selectObject -> {
            if (selectObject instanceof MobileDropModel) {
                MobileDropModel dropModel = (MobileDropModel) selectObject;
                interCodedropDown.setText(dropModel.getNickName());
                interCode = dropModel.getValue();
            }
        });
        // The picker is added to the name field only when one was returned.
        if (interCodedropDown != null) {
            nameForm.addLeftView(interCodedropDown);
        }
    }

    private CheckBox generatePWDDisplaySwitchView() {
        CheckBox checkBox = new CheckBox(getContext());
        // 24dp converted to pixels, e.g. 72px on a density-3 screen.
        int size = DensityUtil.dip2px(getContext(), 24);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // A transparent button drawable hides the stock box so only the background drawable shows
        // the checked state.
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkBox.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordForm != null) {
                EditText editText = passwordForm.getEditText();
                if (editText != null) {
                    if (isChecked) {
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Changing the transformation moves the cursor, so it is put back at the end
                    // of the text.
                    editText.setSelection(editText.length());
                }
            }
        });

        // A new CheckBox is already unchecked, so this does not fire the listener; it keeps the
        // masked state set in initView.
        checkBox.setChecked(false);
        return checkBox;
    }

    protected void doLogin() {
        String account = nameForm.getText();
        String password = passwordForm.getText();
        boolean keepPassword = pwCheckBox.isChecked();
        if (checkAccountLoginParams(account, password)) {
            // loginListener must be set before the first tap reaches here, since it is used
            // without a null check.
            loginListener.onLoginClick(account, password, keepPassword, interCode);
        }
    }

    private void displayPassword(String account) {
        HistoryAccountInfo accountInfo = EPassportPersistUtil.getHistoryAccount(account);
        String password = "";
        if (accountInfo != null) {
            // A missing record and an empty saved password both give an empty string.
            password = TextUtils.isEmpty(accountInfo.getPassword()) ?
                    "" : accountInfo.getPassword();
        }
        passwordForm.setText(password);
        // The remember box is checked only when a saved password was found, so picking an account
        // without one clears it.
        pwCheckBox.setChecked(!TextUtils.isEmpty(password));
    }

    /**
     * 校验账号密码
     */
    private boolean checkAccountLoginParams(String account, String password) {
        // The account is checked first, so with both fields empty only the username hint is shown.
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.epassport_login_username_hint);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.epassport_login_password_hint);
            return false;
        }

        return true;
    }

    /**
     * 忘记账号或密码
     */
    private void toForgotAccountOrPassword() {
        BottomDialog bottomDialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        bottomDialog.setOnActionClickListener(new BottomDialog.OnActionClickListener() {
            @Override
            public boolean onForgotPassword() {
                // The hook's boolean result is handed back to the dialog as the click result.
                return EPassportSdkPlugins.getEPassportLoginHook().onPasswordForgetClick(getActivity());
            }

            @Override
            public boolean onForgotAccountAndPassword() {
                // Same pattern as above, for the forgot-account-and-password choice.
                return EPassportSdkPlugins.getEPassportLoginHook().onAccountAndPasswordForgetClick(getActivity());
            }
        });
        bottomDialog.showExternal();
    }

    public void setLoginBtnText(String text) {
        // Before onViewCreated the button does not exist, so text set that early is dropped.
        if (loginBtn == null) {
            return;
        }
        loginBtn.setText(text);
    }
    
}
