/*
 * Builds the login screen: a ViewPager of account/password and mobile/SMS login pages under a tab
 * indicator, plus links for closing, registering and recovering a tenant, account or password. The
 * login button reads input from the visible page, validates it and hands it to a presenter. SMS
 * requests go from a mobile page through the adapter's listener to this fragment, which checks the
 * number before asking the presenter. The presenter answers through the view callbacks, and each
 * callback lets a plugin hook act first; the built-in toast or finish runs only as each hook's
 * return value allows.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.PassportErrorHandler;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.widgets.BottomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements IEPassportLoginView so the presenter can report SMS and login results back here and
 * toggle the progress indicator.
 */
public class EPassportLoginFragment extends BaseFragment implements IEPassportLoginView {
    /**
     * Created in onCreate; onPause, onDestroy and onHiddenChanged are forwarded to it.
     */
    private EPassportLoginPresenter mLoginPresenter;
    private ViewPager mViewPager;
    private TitlePagerAdapter mPagerAdapter;
    private TabIndicator mTabIndicator;
    /**
     * Kept as a field so its visibility can follow the account part type.
     */
    private View mForgotTenant;
    private TextView mWaringText;

    public static EPassportLoginFragment instance() {
        return new EPassportLoginFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than with the view, so it exists before any click handler in
        // onViewCreated can call it.
        mLoginPresenter = new EPassportLoginPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.epassport_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the child fragment manager because the login pages are nested inside this fragment.
        mPagerAdapter = new TitlePagerAdapter(getChildFragmentManager());
        // An empty or malformed number shows a toast and sends no request; only a valid one
        // reaches the presenter.
        mPagerAdapter.setOnSmsListener((interCode, mobile) -> {
            if (checkSendSmsParams(mobile)) {
                mLoginPresenter.sendSmsCode(interCode, mobile);
            }
        });
        mViewPager = (ViewPager) view.findViewById(R.id.login_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabIndicator = (TabIndicator) view.findViewById(R.id.title_ti);
        mTabIndicator.setViewPager(mViewPager);
        // throttleFirst passes the first click and drops the rest for one second, so a double tap
        // does not start two logins.
        RxView.clicks(view.findViewById(R.id.login_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe((aVoid) -> doLogin());
        RxView.clicks(view.findViewById(R.id.close_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe((aVoid) -> closeActivity());
        mForgotTenant = view.findViewById(R.id.forget_tenant_tv);
        RxView.clicks(mForgotTenant).throttleFirst(1, TimeUnit.SECONDS).subscribe((aVoid) -> {
            // The hook returns true when it has handled the click itself; only false falls through
            // to the built-in forgot-tenant flow.
            if (!EpassportPlugins.getInstance().getEPassportLoginHookV2().onTenantForgetClick(getActivity())) {
                toForgotTenant();
            }
        });
        // A part type of 0 hides the forgot-tenant link; any other value shows it.
        if (AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0) {
            mForgotTenant.setVisibility(View.VISIBLE);
        } else {
            mForgotTenant.setVisibility(View.GONE);
        }
        RxView.clicks(view.findViewById(R.id.forget_account_tv)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((aVoid) -> toForgotAccountOrPassword());
        mWaringText = (TextView) view.findViewById(R.id.register_warning_tv);
        mWaringText.setOnClickListener(v -> toRegister());
        // The register text is shown, made clickable and tinted with the theme color only when the
        // theme enables it; otherwise it is removed from layout.
        if (BizThemeManager.THEME.isShowRegisterText()) {
            mWaringText.setVisibility(View.VISIBLE);
            mWaringText.setClickable(true);
            RxView.clicks(mWaringText).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((aVoid) -> toRegister());
            mWaringText.setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
        } else {
            mWaringText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a non-empty number that passes RegularUtils.isMobileSimple; for
     * example, an empty string shows the cannot-be-null toast and returns false.
     */
    private boolean checkSendSmsParams(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return false;
        }
        if (!RegularUtils.isMobileSimple(mobile)) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    /**
     * Skips finish when the activity is already finishing or gone.
     */
    private void closeActivity() {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            getActivity().finish();
        }
    }

    private void toRegister() {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            EPassportSDK.getInstance().startRegisterActivity(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoginPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mLoginPresenter.onHiddenChanged(hidden);
    }

    private void toForgotAccountOrPassword() {
        // 通过dialog分别跳转忘记账户和忘记密码
        BottomDialog dialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        dialog.setOnActionClickListener(new BottomDialog.OnActionClickListener() {
            @Override
            public boolean onForgotPassword() {
                return EpassportPlugins.getInstance().getEPassportLoginHookV2().onPasswordForgetClick(getActivity());
            }

            @Override
            public boolean onForgotAccountAndPassword() {
                return EpassportPlugins.getInstance().getEPassportLoginHookV2().onAccountAndPasswordForgetClick(getActivity());
            }
        });
        dialog.showExternal();
    }

    /**
     * Does nothing when the host activity has finished.
     */
    private void toForgotTenant() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EPassportSDK.getInstance().v2ForgetTenant(getActivity());
    }

    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (EpassportPlugins.getInstance().getEPassportLoginHookV2().onSendSmsSuccess(getActivity())) {
            showToast(StringUtils.getString(R.string.epassport_login_send_sms_success));
        }
        startCount();
    }

    @Override
    public void onSendSmsFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (EpassportPlugins.getInstance().getEPassportLoginHookV2().onSendSmsFailure(getActivity(), epassportException)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (EpassportPlugins.getInstance().getEPassportLoginHookV2().onLoginSuccess(getActivity(), user)) {
            return;
        }
        showToast(StringUtils.getString(R.string.epassport_login_success));
        getActivity().finish();
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // Same handling as onSendSmsFailed: the hook can take over, otherwise only displayable
        // errors produce a toast.
        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (EpassportPlugins.getInstance().getEPassportLoginHookV2().onLoginFailure(getActivity(), epassportException)) {
            return;
        }
        if (epassportException != null && epassportException.isShow()) {
            showToast(epassportException.getShowMessage());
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

    /**
     * getItem returns the stored instance, which instantiateItem keeps in step with the fragment
     * actually on screen, so the getters read what the user typed. A page of any other type makes
     * the button do nothing.
     */
    private void doLogin() {
        final int currentItem = mViewPager.getCurrentItem();
        final Fragment fragment = mPagerAdapter.getItem(currentItem);

        if (fragment instanceof EPassportAccountLoginFragment) {
            accountLogin((EPassportAccountLoginFragment) fragment);
        } else if (fragment instanceof EPassportMobileLoginFragment) {
            mobileLogin((EPassportMobileLoginFragment) fragment);
        }
    }

    private void accountLogin(@NonNull EPassportAccountLoginFragment accountLoginFragment) {
        if (checkAccountLoginParams(accountLoginFragment.getTenantId(),
                accountLoginFragment.getUserName(), accountLoginFragment.getPassword())) {
            // Only reached when checkAccountLoginParams passes, so the presenter never receives a
            // missing username or password.
            mLoginPresenter.accountLogin(accountLoginFragment.getTenantId(),
                    accountLoginFragment.getUserName(), accountLoginFragment.getPassword(), 0);
        }
    }

    private boolean checkAccountLoginParams(String inputTenantId, String username, String password) {
        // Checks run in order and stop at the first gap, so only one hint toast shows; the tenant
        // id is required only when the theme shows the tenant field.
        if (BizThemeManager.THEME.isShowTenant() && TextUtils.isEmpty(inputTenantId)) {
            showToast(StringUtils.getString(R.string.epassport_login_businessid_hint));
            return false;
        }
        if (TextUtils.isEmpty(username)) {
            showToast(StringUtils.getString(R.string.epassport_login_username_hint));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(StringUtils.getString(R.string.epassport_login_password_hint));
            return false;
        }
        return true;
    }

    private void mobileLogin(@NonNull EPassportMobileLoginFragment mobileLoginFragment) {
        // The international code is sent along but is not validated here.
        if (checkMobileLoginParams(mobileLoginFragment.getMobile(), mobileLoginFragment.getSmsCode())) {
            mLoginPresenter.mobileLogin(mobileLoginFragment.getInterCode(), mobileLoginFragment.getMobile(), mobileLoginFragment.getSmsCode());
        }
    }

    /**
     * Only emptiness is checked; unlike the SMS send path, the mobile format is not checked before
     * login.
     */
    private boolean checkMobileLoginParams(String mobile, String smsCode) {
        if (TextUtils.isEmpty(mobile)) {
            showToast(StringUtils.getString(R.string.epassport_login_phone_number_hint));
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showToast(StringUtils.getString(R.string.epassport_retrieve_code_hint));
            return false;
        }
        return true;
    }

    /**
     * Starts the countdown on every mobile page in the list; the constructor adds at most one, and
     * none in the account-only layout.
     */
    private void startCount() {
        if (mPagerAdapter == null || mPagerAdapter.mFragmentList == null) {
            return;
        }
        for (Fragment fragment : mPagerAdapter.mFragmentList) {
            if (fragment instanceof EPassportMobileLoginFragment) {
                ((EPassportMobileLoginFragment) fragment).startCount();
            }
        }
    }

    /**
     * Holds every login page, created up front in the constructor and replaced by any page the
     * fragment manager restores. getItem returns these same
     * instances, so doLogin reads input from the page the user is looking at. Titles are kept in a
     * parallel list with the same order.
     */
    static class TitlePagerAdapter extends FragmentPagerAdapter {

        /**
         * List index equals pager position; getCount and getItem both read this list, and
         * instantiateItem may replace entries.
         */
        private List<Fragment> mFragmentList = new ArrayList<>();
        /**
         * Same order as mFragmentList; getPageTitle guards positions past its end.
         */
        private List<String> mTitleList = new ArrayList<>();
        /**
         * May be null until the outer fragment sets it; pages check it at click time.
         */
        private OnSmsListener mOnSmsListener;

        TitlePagerAdapter(FragmentManager fm) {
            super(fm);

            // Insertion order sets tab order: MOBILE_ACCOUNT puts the SMS page first, while any
            // unlisted login type puts the password page first.
            switch (BizThemeManager.THEME.getLoginType()) {
                case MOBILE:
                    mFragmentList.add(getEPassportMobileLoginFragment());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                    break;
                case ACCOUNT:
                    mFragmentList.add(EPassportAccountLoginFragment.instance());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                    break;
                case MOBILE_ACCOUNT:
                    mFragmentList.add(getEPassportMobileLoginFragment());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                    mFragmentList.add(EPassportAccountLoginFragment.instance());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                    break;
                default:
                    mFragmentList.add(EPassportAccountLoginFragment.instance());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                    mFragmentList.add(getEPassportMobileLoginFragment());
                    mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                    break;
            }
        }

        @NonNull
        private EPassportMobileLoginFragment getEPassportMobileLoginFragment() {
            // The page's listener reads mOnSmsListener when clicked, so a listener set after
            // construction still takes effect.
            final EPassportMobileLoginFragment fragment = EPassportMobileLoginFragment.instance();
            fragment.setOnSmsListener((interCode, mobile) -> {
                if (mOnSmsListener != null) {
                    mOnSmsListener.onSendSmsClick(interCode, mobile);
                }
            });
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns an already-attached fragment when the manager has one,
            // for example after state restore; such a restored page lacks the lambda listener, so
            // it is attached again here.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof EPassportMobileLoginFragment) {
                ((EPassportMobileLoginFragment) fragment).setOnSmsListener((interCode, mobile) -> {
                    if (mOnSmsListener != null) {
                        mOnSmsListener.onSendSmsClick(interCode, mobile);
                    }
                });
            }
            // Replacing the entry makes getItem, doLogin and startCount act on the live page
            // instead of the instance built in the constructor.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void setOnSmsListener(OnSmsListener onSmsListener) {
            this.mOnSmsListener = onSmsListener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no title yields an empty string; for example, position 2 with two
            // titles returns "".
            if (mTitleList.size() <= position) {
                return "";
            }
            return mTitleList.get(position);
        }
    }

}
