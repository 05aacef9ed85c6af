/*
 * Runs a login screen that offers an account tab and a mobile tab in a pager, plus optional WX and
 * nation-certificate third-party entries. onCreate builds three presenters (plain login, WX,
 * nation), and the fragment forwards pause, destroy and hidden-changed to each of them. Tab
 * listeners route into accountLogin and mobileLogin, which choose a plain login or a
 * login-and-bind call from the bindType field; the two need-bind callbacks switch that field.
 * Results come back through the view-interface callbacks, and each success path first offers the
 * result to the hook from EPassportSdkPlugins, showing a toast and finishing the activity only
 * when the hook returns false. A bind-phone step holds the login token in tokenModel until
 * onActivityResult sees the bind request return.
 */
package com.meituan.epassport.base.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.login.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.thirdparty.nationcertificate.EPassportNationLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;
import com.meituan.epassport.base.ui.TabIndicator;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the view for three presenters at once, so account, mobile, WX and nation results all
 * arrive as callbacks on this one fragment and share its fields.
 */
public class EPassportLoginFragment extends BaseFragment implements IEPassportLoginView, IEPassportWXLoginView, IEPassportNationLoginView {

    /**
     * Request code passed when the bind-phone activity is started and matched in onActivityResult.
     * The activity is started from the host activity, so this fragment's onActivityResult only
     * runs if that activity passes the result on.
     */
    public static final int BIND_MOBILE_REQUEST_CODE = 100;

    /**
     * Bundle keys written by the instance factories and read back in onCreate.
     */
    private static final String REMEMBER_PW = "remember_pw";
    private static final String SHOW_INTERCODE = "show_intercode";
    /*是否展示其它登录方式*/
    private static final String SHOW_OTHER_LOGIN = "show_other_login";
    public static final String HIDE_CLOSE = "hide_close";
    /*其它登录方式是否可见*/
    private boolean isOtherLoginvisible = true;

    /**
     * Default entry point: no international code, the remember-password row taken from the theme,
     * other logins from ThirdPartyHelper, and the close button shown.
     */
    public static EPassportLoginFragment instance() {
        return instance(false, BizThemeManager.THEME.isShowKeepPwd(), ThirdPartyHelper.getShowThirdParty());
    }

    /**
     * Same as the four-argument factory with the close button kept visible.
     */
    public static EPassportLoginFragment instance(boolean showInterCode, boolean isShowRememberlayout, boolean isShowOtherLogin) {
        return instance(showInterCode, isShowRememberlayout, isShowOtherLogin, false);
    }

    /**
     * Flags go into the fragment arguments rather than fields, so the framework restores them if
     * the fragment is recreated and onCreate reads them again.
     */
    public static EPassportLoginFragment instance(boolean showInterCode, boolean isShowRememberlayout,
                                                  boolean isShowOtherLogin, boolean isHideClose) {
        final EPassportLoginFragment fragment = new EPassportLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(REMEMBER_PW, isShowRememberlayout);
        bundle.putBoolean(SHOW_INTERCODE, showInterCode);
        bundle.putBoolean(SHOW_OTHER_LOGIN, isShowOtherLogin);
        bundle.putBoolean(HIDE_CLOSE, isHideClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ViewPager mViewPager;
    private TabIndicator mTabIndicator;
    private TitlePagerAdapter mPagerAdapter;
    private TextView mWaringText;
    private IEPassportLoginPresenter loginPresenter;
    private boolean isShowRememberLayout;
    private boolean isShowInterCode;
    /**
     * Set only by mobileLogin; stays null until a mobile login is tried, and a later account login
     * does not clear it, so the success hooks may still receive the last phone number.
     */
    private String mobile;
    private int interCode;
    /**
     * True between onNeedBindPhone and the next onLoginSuccess, which then keeps its token in
     * tokenModel instead of finishing the activity.
     */
    private boolean isBindMobile;
    private TokenBaseModel tokenModel;
    private ImageView closeView;
    private boolean isHideClose;

    private IEPassportWXLoginPresenter wxLoginPresenter;
    private LinearLayout otherLoginLayout;
    private TextView thirdPartyInfoLayout;
    /**
     * Holds one of three literals: the default, THIRDPARTY_WX or THIRDPARTY_NATION. Only the two
     * need-bind callbacks change it, and nothing here sets it back to the default.
     */
    private String bindType = "THIRDPARTY_DEFAULT";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every flag keeps its field default: other logins visible, everything
        // else false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isShowRememberLayout = arguments.getBoolean(REMEMBER_PW);
            isShowInterCode = arguments.getBoolean(SHOW_INTERCODE);
            isOtherLoginvisible = arguments.getBoolean(SHOW_OTHER_LOGIN);
            isHideClose = arguments.getBoolean(HIDE_CLOSE);
        }
        // Presenters are built here, before any view exists, because the listeners set up in
        // initView and the lifecycle overrides below call them without null checks.
        loginPresenter = new EPassportLoginPresenter(this);
        wxLoginPresenter = new EPassportWXLoginPresentDelegate(this, EPassportSdkManager.getThirdBindType(), EPassportSdkManager.getScanUri());
        nationLoginPresenter = new EPassportNationLoginPresentDelegate(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.epassport_fragment_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        // The child fragment manager makes the tab pages nested fragments of this one; the
        // adapter's fragment list is what startCount and setLoginBtnText walk later.
        mPagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), isShowInterCode, isShowRememberLayout);
        mPagerAdapter.setAccountListener(this::accountLogin);
        mPagerAdapter.setMobileListener(new OnMobileLoginListener() {
            @Override
            public void onSendSmsClick(int interCode, String mobile) {
                // The flag is recorded before the request so onSendSmsSuccess can tell an SMS send
                // from a voice send and start the countdown only for SMS.
                isVoiceVerify = false;
                loginPresenter.sendSmsCode(interCode, mobile);
            }

            @Override
            public void onLoginClick(int interCode, String mobile, String countryCode, String smsCode) {
                mobileLogin(interCode, mobile, countryCode, smsCode);
            }

            @Override
            public void onSendVoiceClick(int interCode, String mobile) {
                isVoiceVerify = true;
                loginPresenter.sendVoiceCode(interCode, mobile);
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.login_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabIndicator = (TabIndicator) view.findViewById(R.id.title_ti);
        // The indicator is bound after the adapter is set so it can read the page titles from the
        // pager.
        mTabIndicator.setViewPager(mViewPager);

        closeView = (ImageView) view.findViewById(R.id.close_btn);
        if (isHideClose) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
        // throttleFirst keeps the first tap and drops any others within the next second.
        RxView.clicks(closeView).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> closeActivity());

        mWaringText = (TextView) view.findViewById(R.id.register_warning_tv);
        // 在按钮没确定显示状态之前给按钮设置一个click事件
        mWaringText.setOnClickListener(v1 -> toRegister());

        // RxView.clicks installs its own click listener on the view, so when the register text is
        // shown this throttled subscription replaces the plain listener set just above.
        if (BizThemeManager.THEME.isShowRegisterText()) {
            mWaringText.setVisibility(View.VISIBLE);
            mWaringText.setClickable(true);
            RxView.clicks(mWaringText).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> toRegister());
            mWaringText.setTextColor(BizThemeManager.THEME.getThemeColor());
        } else {
            mWaringText.setVisibility(View.GONE);
        }

        //初始化其它登录方式
        otherLoginLayout = (LinearLayout) view.findViewById(R.id.third_party_layout);
        // Starts from the argument flag; the need-bind callbacks can hide or show this layout
        // again later.
        if (isOtherLoginvisible) {
            otherLoginLayout.setVisibility(View.VISIBLE);
        } else {
            otherLoginLayout.setVisibility(View.GONE);
        }
        //初始化微信布局的展示
        ConstraintLayout linearLayout = (ConstraintLayout) view.findViewById(R.id.wx_login_layout);
        // Each third-party entry is shown or hidden by its own ThirdPartyHelper flag, independent
        // of the argument flags.
        if (ThirdPartyHelper.getShowWX()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        //初始化电信布局的展示
        ConstraintLayout ctLayout = (ConstraintLayout) view.findViewById(R.id.nation_login_layout);
        if (ThirdPartyHelper.getShowCT()) {
            ctLayout.setVisibility(View.VISIBLE);
        } else {
            ctLayout.setVisibility(View.GONE);
        }

        // A tap asks the WX presenter for a platform token; taps within one second of the last
        // accepted one are dropped.
        RxView.clicks(view.findViewById(R.id.wx_login_icon)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> wxLoginPresenter.requestThirdPlatformToken());
        // A tap asks the nation presenter for a platform code, throttled the same way.
        RxView.clicks(view.findViewById(R.id.nation_login_icon)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> nationLoginPresenter.requestThirdPlatformCode());
        // Kept in a field because the need-bind callbacks show it and set its text after the view
        // is built.
        thirdPartyInfoLayout = (TextView) view.findViewById(R.id.wx_info_layout);
    }

    @Override
    public void showToast(@StringRes int strRes) {
        ToastUtil.show(getContext(), getString(strRes));
    }

    /**
     * Does nothing once the activity is finishing. A hook that returns true has handled the click,
     * and the default sign-up screen is skipped.
     */
    private void toRegister() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        //如果业务方拦截了注册，就不会再跳转到注册界面了
        if (!EPassportSdkPlugins.getEPassportLoginHook().onRegisterClick(getActivity())) {
            EPassportSdkManager.startSignUpActivity(getContext());
        }
    }

    /**
     * Dispatches on bindType: after onWXLoginNeedBind has set THIRDPARTY_WX, for example, a
     * password login becomes accountLoginAndBindWX carrying the WX code held by the WX presenter.
     * With the default value it falls through to a plain account login.
     */
    protected void accountLogin(String account, String psw, boolean ignore, int accountType) {
        if (bindType.equals("THIRDPARTY_WX") && wxLoginPresenter != null) {
            loginPresenter.accountLoginAndBindWX(account, psw, ignore, accountType, wxLoginPresenter.getWXCode());
            return;
        }
        if (bindType.equals("THIRDPARTY_NATION") && nationLoginPresenter != null) {
            loginPresenter.accountLoginAndBindNation(account, psw, ignore, accountType, nationLoginPresenter.getTicketCode());
            return;
        }
        loginPresenter.accountLogin(account, psw, ignore, accountType);
    }

    protected void mobileLogin(int interCode, String mobile, String countryCode, String smsCode) {
        // Stored before the request goes out so the success paths can later pass this phone and
        // code to the four-argument hook, whichever login variant is chosen below.
        this.interCode = interCode;
        this.mobile = mobile;
        if (bindType.equals("THIRDPARTY_WX") && wxLoginPresenter != null) {
            loginPresenter.mobileLoginAndBindWX(interCode, mobile, countryCode, smsCode, wxLoginPresenter.getWXCode());
            return;
        }
        if (bindType.equals("THIRDPARTY_NATION") && nationLoginPresenter != null) {
            loginPresenter.mobileLoginAndBindNation(interCode, mobile, countryCode, smsCode, nationLoginPresenter.getTicketCode());
            return;
        }
        loginPresenter.mobileLogin(interCode, mobile, countryCode, smsCode);
    }

    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A hook that returns true only suppresses the toast; the countdown below still runs.
        if (!EPassportSdkPlugins.getEPassportLoginHook().onSendSmsSuccess(getActivity())) {
            showToast(EpassportTextUtils.getI18nText("ep_sdk_sms_sent", getString(R.string.epassport_login_send_sms_success)));
        }
        // After a voice send no countdown starts; only an SMS send starts one.
        if (!isVoiceVerify) {
            startCount();
        }
    }

    /**
     * Only the mobile tab has a resend countdown, so every other page in the adapter is skipped.
     */
    private void startCount() {
        if (mPagerAdapter != null && mPagerAdapter.getmFragmentList() != null) {
            List<Fragment> fragments = mPagerAdapter.getmFragmentList();
            for (Fragment fragment : fragments) {
                if (fragment instanceof EPassportMobileLoginFragment) {
                    ((EPassportMobileLoginFragment) fragment).startCount();
                }
            }
        }
    }

    private boolean isVoiceVerify = false;

    @Override
    public void onSendSmsFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        //如果业务方拦截了请求结果，就不予许在提示了
        if (!EPassportSdkPlugins.getEPassportLoginHook().onSendSmsFailure(getActivity(), e)) {
            if (e instanceof ServerException) {
                showToast(((ServerException) e).getErrorMsg());
            }
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel result) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A bind-phone flow is open, so the token is kept for onActivityResult and the flag is
        // cleared so the next login finishes normally.
        if (isBindMobile) {
            this.tokenModel = result;
            isBindMobile = false;
            return;
        }
        String toastMsg = getString(R.string.epassport_login_success);
        // Two hook stages: the four-argument hook runs only when a mobile number is known, then
        // the two-argument one. Either returning true stops here; only when both return false does
        // the toast show and the activity finish.
        if (!TextUtils.isEmpty(mobile)) {
            //如果业务方拦截了登录成功，则不会走onLoginSuccess()
            if (EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), result, interCode, mobile)) {
                return;
            }
        }
        if (!EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), result)) {
            if (!TextUtils.isEmpty(toastMsg)) {
                showToast(toastMsg);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onNeedChooseAccount(MobileInfoNew mobileInfoNew, MobileSwitchResponse result, String loginSessionId, String phoneNumber) {
        // Shows the account chooser as a child fragment, carrying the session and phone number.
        // Its callback returns true on every branch.
        EPassportChoseAccountFragment.of(getChildFragmentManager(), null, mobileInfoNew, result, loginSessionId, phoneNumber, new EPassportChoseAccountLoginCallBack() {
            @Override
            public boolean onLoginSuccess(TokenBaseModel response) {
                // instanceof is false for a null activity too, so a detached fragment returns
                // without toasting or finishing.
                if (getActivity() instanceof FragmentActivity) {
                    //如果业务方拦截了登录成功，则不会走下面的逻辑
                    if (!TextUtils.isEmpty(mobile) && EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), response, interCode, mobile)) {
                        return true;
                    }
                    if (EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), response)) {
                        return true;
                    }
                } else {
                    return true;
                }
                showToast(R.string.epassport_login_success);
                getActivity().finish();
                return true;
            }

            @Override
            public boolean onLoginFailure(Throwable error) {
                // Same rule as onLoginFailed: the hook may take over, and otherwise only server
                // errors are shown.
                if (!EPassportSdkPlugins.getEPassportLoginHook().onLoginFailure(getFragmentActivity(), error)) {
                    if (error instanceof ServerException) {
                        showToast(((ServerException) error).getErrorMsg());
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onNeedBindPhone(AccountInfoNew info, String token) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Set before launching so the next onLoginSuccess holds its token instead of closing the
        // screen under the bind-phone activity.
        isBindMobile = true;
        // The bind-phone activity class comes from ManagerHelper, and the account info and token
        // travel under fixed extra keys.
        final Intent intent = new Intent(getContext(), ManagerHelper.getManagerInterface().getBindPhoneActivityClass());
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", info);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", token);
        getFragmentActivity().startActivityForResult(intent, BIND_MOBILE_REQUEST_CODE);
    }

    private void closeActivity() {
        // Guards against finishing an activity that is already finishing, such as a close tap that
        // lands after a login success.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoginFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Error reporting mirrors onSendSmsFailed.
        if (!EPassportSdkPlugins.getEPassportLoginHook().onLoginFailure(getActivity(), e)) {
            if (e instanceof ServerException) {
                showToast(((ServerException) e).getErrorMsg());
            }
        }
    }

    @Override
    public void accountNotExisted(final String account) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Unless the hook takes over, a dialog offers sign-up, which opens registration and closes
        // this screen, or a change of phone number, whose null listener just lets the dialog
        // dismiss.
        if (!EPassportSdkPlugins.getEPassportLoginHook().onAccountNotExisted(getActivity(), account)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(EpassportTextUtils.getI18nText("ep_sdk_account_does_not_exist", "帐号不存在"))
                    .setMessage(account)
                    .setNegativeButton(EpassportTextUtils.getI18nText("ep_sdk_go_to_register", "去注册"), (dialog, which) -> {
                        EPassportSdkManager.startSignUpActivity(getContext());
                        closeActivity();
                    }).setPositiveButton(EpassportTextUtils.getI18nText("ep_sdk_change_phone_number", "更换手机号"), null)
                    .show();

        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The progress display itself comes from BaseFragment; both loading calls are ignored once
        // the activity is finishing.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onPause() {
        // Presenters are paused before super so they stop their work while the fragment is still
        // in a resumed state.
        loginPresenter.onPause();
        wxLoginPresenter.onPause();
        nationLoginPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        loginPresenter.onDestroy();
        wxLoginPresenter.onDestroy();
        nationLoginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loginPresenter.onHiddenChanged(hidden);
        wxLoginPresenter.onHiddenChanged(hidden);
        nationLoginPresenter.onHiddenChanged(hidden);
    }

    @Override
    public void onWXLoginFail(Throwable error) {
        // Non-server errors show nothing; a server error with an empty message falls back to the
        // localized default text.
        if (error instanceof ServerException) {
            ServerException exception = (ServerException) error;
            if (TextUtils.isEmpty(exception.getErrorMsg())) {
                ToastUtil.showCenterToast(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_wechat_login_failed", "微信登录失败"));
            } else {
                ToastUtil.showCenterToast(getFragmentActivity(), exception.getErrorMsg());
            }
        }
    }

    @Override
    public void onWxBindSuccess() {
        //empty
    }

    @Override
    public void onWxBindFail(Throwable error) {
        //empty
    }

    @Override
    public void onWXLoginSuccess(TokenBaseModel result) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (!EPassportSdkPlugins.getEPassportLoginHook().onWXLoginSuccess(getActivity(), result)) {
            showToast(R.string.epassport_login_success);
            getActivity().finish();
        }
    }

    @Override
    public void onWXCodeSuccess(String wxCode) {
        // An empty code is ignored; otherwise the code is exchanged for a login using the fixed
        // platform type.
        if (TextUtils.isEmpty(wxCode)) {
            return;
        }
        wxLoginPresenter.wxPlatformLogin("WECHAT_MOBILE_APP", wxCode);
    }

    @Override
    public void onWXCodeFail() {
        //empty
    }

    /**
     * isLogin true hides the other login options. The button text, the info text and bindType then
     * switch so the next account or mobile login also binds the WX account.
     */
    @Override
    public void onWXLoginNeedBind(String stateCode, boolean isLogin) {
        // Recorded before the null check, so the visibility choice is kept even if the view does
        // not exist yet.
        isOtherLoginvisible = !isLogin;
        // Before initView has run, only the flag above is stored; the button text, bindType and
        // info text stay unchanged.
        if (otherLoginLayout == null) {
            return;
        }
        if (isLogin) {
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
        setLoginBtnText(EpassportTextUtils.getI18nText("ep_sdk_login_and_bind", getString(R.string.epassport_login_bind_text)));
        bindType = "THIRDPARTY_WX";
        thirdPartyInfoLayout.setVisibility(View.VISIBLE);
        thirdPartyInfoLayout.setText("请登录您的账号与微信绑定，以便下次使用微信登录");
    }

    /**
     * Both tab types expose setLoginBtnText, so each kind of page gets the same label; any other
     * page type is skipped.
     */
    private void setLoginBtnText(String text) {
        if (mPagerAdapter != null && mPagerAdapter.getmFragmentList() != null) {
            List<Fragment> fragments = mPagerAdapter.getmFragmentList();
            for (Fragment fragment : fragments) {
                if (fragment instanceof EPassportMobileLoginFragment) {
                    ((EPassportMobileLoginFragment) fragment).setLoginBtnText(text);
                } else if (fragment instanceof EPassportAccountLoginFragment) {
                    ((EPassportAccountLoginFragment) fragment).setLoginBtnText(text);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so completion runs whenever
        // onLoginSuccess stored a token during the bind flow.
        if (requestCode == BIND_MOBILE_REQUEST_CODE
                && getFragmentActivity() instanceof FragmentActivity) {
            if (tokenModel != null) {
                //如果业务方拦截了登录成功，则不会走下面的逻辑
                if (!TextUtils.isEmpty(mobile) && EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), tokenModel, interCode, mobile)) {
                    return;
                }
                if (EPassportSdkPlugins.getEPassportLoginHook().onLoginSuccess(getFragmentActivity(), tokenModel)) {
                    return;
                }
                showToast(R.string.epassport_login_success);
                getActivity().finish();
            }
        }
    }

    /**
     * Created in onCreate alongside the other two presenters and used the same way.
     */
    private IEPassportNationLoginPresenter nationLoginPresenter;

    @Override
    public void onNationLoginSuccess(TokenBaseModel result) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // A hook that returns true handles the success itself; otherwise toast and finish, as for
        // WX.
        if (!EPassportSdkPlugins.getEPassportLoginHook().onNationLoginSuccess(getActivity(), result)) {
            showToast(R.string.epassport_login_success);
            getActivity().finish();
        }
    }

    @Override
    public void onNationLoginFail(Throwable error) {
        // Same fallback rule as onWXLoginFail, with a fixed message for an empty server error.
        if (error instanceof ServerException) {
            ServerException exception = (ServerException) error;
            if (TextUtils.isEmpty(exception.getErrorMsg())) {
                ToastUtil.showCenterToast(getFragmentActivity(), "国家网证登录失败");
            } else {
                ToastUtil.showCenterToast(getFragmentActivity(), exception.getErrorMsg());
            }
        }
    }

    @Override
    public void onNationBindSuccess() {
        //empty
    }

    @Override
    public void onNationBindFail(Throwable error) {
        //empty
    }

    @Override
    public void onNationCodeSuccess(String code, String extra) {
        // Both the code and the extra value are required; if either is empty, the nation login is
        // not attempted.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(extra)) {
            return;
        }
        nationLoginPresenter.nationLogin("CT_DID_APP", code, extra);
    }

    @Override
    public void onNationCodeFail() {
        //empty
    }

    @Override
    public void onNationLoginNeedBind(String code, boolean isLogin) {
        // Mirrors onWXLoginNeedBind, but the button label is read straight from resources and
        // bindType becomes THIRDPARTY_NATION, so later logins carry the nation ticket code.
        isOtherLoginvisible = !isLogin;
        if (otherLoginLayout == null) {
            return;
        }
        if (isLogin) {
            otherLoginLayout.setVisibility(View.GONE);
        } else {
            otherLoginLayout.setVisibility(View.VISIBLE);
        }
        setLoginBtnText(getString(R.string.epassport_login_bind_text));
        bindType = "THIRDPARTY_NATION";
        thirdPartyInfoLayout.setVisibility(View.VISIBLE);
        thirdPartyInfoLayout.setText("请登录您的账号与国家网证绑定，以便下次使用国家网证登录");
    }
}
