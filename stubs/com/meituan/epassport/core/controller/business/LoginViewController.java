// Stand-in for the older EPassport SDK's login tab controller: a tab bar over a pager of login forms, added to the host
// screen; the phone form gets its send-code controller; an account or phone login goes to the account server and its
// answer goes back to the host. When the server asks to confirm an account sign-in by SMS (2002), the SDK's
// SmsVerifyActivity takes over, and its result comes back to the host through the SDK's login callback.
package com.meituan.epassport.core.controller.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.SendSMSLoginOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.view.SmsVerifyActivity;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;


import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginViewController implements DefaultPagerAdapter.PagerListener {
    protected final ViewControllerOwner<BizApiResponse<User>> mOwner;
    protected final int mMode;
    protected View mControllerView;
    protected TabLayout mLoginTabLayout;
    protected ViewPager mLoginViewPager;
    protected ViewGroup mMobileViewRoot;
    protected SendSMSLoginOwner mSendSMSLoginOwner;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /** The host hears the sign-ins that the SDK's own screens (SMS confirmation) finish. */
    private final EPassportSDK.ILoginCallback mLoginCallback = new EPassportSDK.ILoginCallback() {
        @Override
        public void onLoginSuccess(Activity activity, User user) {
            mOwner.onPostSuccess(new BizApiResponse<>(user));
        }

        @Override
        public void onLoginFailure(Activity activity, Throwable throwable) {
            mOwner.onPostFailure(BizExceptionHandler.handleException(throwable));
        }
    };

    public static LoginViewController of(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup parent) {
        return new LoginViewController(owner, parent, owner.mode());
    }

    /** Builds the tab bar and pager, lets the subclass fill the pager, and hands the view to the owner. */
    public LoginViewController(@NonNull ViewControllerOwner<BizApiResponse<User>> owner, @NonNull ViewGroup parent, int flag) {
        mOwner = owner;
        mMode = flag;
        Context context = owner.getActivity() != null ? owner.getActivity() : parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoginTabLayout = new TabLayout(context);
        mLoginTabLayout.setId(View.generateViewId());
        mLoginViewPager = new ViewPager(context);
        mLoginViewPager.setId(View.generateViewId());
        root.addView(mLoginTabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mLoginViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mControllerView = root;
        initViewPagerAction();
        mLoginTabLayout.setupWithViewPager(mLoginViewPager);
        owner.addControllerView(mControllerView);
        AccountGlobal.INSTANCE.setLoginCallback(mLoginCallback);
    }

    /** Fills the pager with the login forms; subclasses set their adapter here. */
    protected void initViewPagerAction() {
    }

    public void setOnPagerChangedListener(ViewPager.OnPageChangeListener listener) {
        mLoginViewPager.addOnPageChangeListener(listener);
    }

    public void onAccountLoginClick(AccountLoginInfo info) {
        login(ApiHelper.getInstance().loginWithAccount(info.createPostMap()), info);
    }

    public void onMobileLoginClick(MobileLoginInfo info) {
        login(ApiHelper.getInstance().loginWithMobile(info.createPostMap()), null);
    }

    /** The phone-login form: its SMS button sends the code through a send-code controller owned here. */
    public void onInitOwner(ViewGroup mobileViewRoot) {
        mMobileViewRoot = mobileViewRoot;
        if (mSendSMSLoginOwner != null) {
            mSendSMSLoginOwner.onDestroy();
        }
        mSendSMSLoginOwner = new SendSMSLoginOwner(mOwner, mobileViewRoot);
    }

    public int fetchMode() {
        return mMode;
    }

    private void login(Observable<BizApiResponse<User>> request, AccountLoginInfo account) {
        mOwner.showLoading();
        Subscription subscription = request
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mOwner.dismissLoading();
                    mOwner.onPostSuccess(response);
                }, throwable -> {
                    mOwner.dismissLoading();
                    if (account != null && throwable instanceof ServerException && ((ServerException) throwable).code == 2002
                            && mOwner.getActivity() != null) {
                        startSmsVerify(account, ((ServerException) throwable).getMaskMobile());
                        return;
                    }
                    mOwner.onPostFailure(BizExceptionHandler.handleException(throwable));
                });
        mSubscriptions.add(subscription);
    }

    /** The second step of an account sign-in that the server wants confirmed by an SMS code to the account's phone. */
    private void startSmsVerify(AccountLoginInfo account, String maskMobile) {
        Intent intent = new Intent(mOwner.getActivity(), SmsVerifyActivity.class)
                .putExtra(SmsVerifyActivity.LOGIN, account.getLogin())
                .putExtra(SmsVerifyActivity.PASSWORD, account.getPassword())
                .putExtra(SmsVerifyActivity.MASK_MOBILE, maskMobile)
                .putExtra(SmsVerifyActivity.PART_KEY, account.getPartKey())
                .putExtra(SmsVerifyActivity.PART_TYPE, String.valueOf(account.getPartType()))
                .putExtra(SmsVerifyActivity.BG_SOURCE, String.valueOf(AccountGlobal.INSTANCE.getOriginalBgSource()))
                .putExtra(SmsVerifyActivity.BEHAVIOR, 0);
        mOwner.getActivity().startActivity(intent);
    }

    public void onPause() {
    }

    public void onDestroy() {
        mSubscriptions.clear();
        if (mSendSMSLoginOwner != null) {
            mSendSMSLoginOwner.onDestroy();
        }
        if (AccountGlobal.INSTANCE.getLoginCallback() == mLoginCallback) {
            AccountGlobal.INSTANCE.setLoginCallback(null);
        }
    }

}
