// Stand-in for the older EPassport SDK's login tab controller: a tab bar over a pager of login forms, added to the host screen; an account or phone login goes to the account server and its answer (here a network failure) goes back to the host.
package com.meituan.epassport.core.controller.business;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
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
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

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
    }

    /** Fills the pager with the login forms; subclasses set their adapter here. */
    protected void initViewPagerAction() {
    }

    public void setOnPagerChangedListener(ViewPager.OnPageChangeListener listener) {
        mLoginViewPager.addOnPageChangeListener(listener);
    }

    public void onAccountLoginClick(AccountLoginInfo info) {
        login(ApiHelper.getInstance().loginWithAccount(info.createPostMap()));
    }

    public void onMobileLoginClick(MobileLoginInfo info) {
        login(ApiHelper.getInstance().loginWithMobile(info.createPostMap()));
    }

    /** Remembers the phone-login form, whose SMS button sends the code. */
    public void onInitOwner(ViewGroup mobileViewRoot) {
        mMobileViewRoot = mobileViewRoot;
    }

    public int fetchMode() {
        return mMode;
    }

    private void login(Observable<BizApiResponse<User>> request) {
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
                    mOwner.onPostFailure(BizExceptionHandler.handleException(throwable));
                });
        mSubscriptions.add(subscription);
    }

    public void onPause() {
    }

    public void onDestroy() {
        mSubscriptions.clear();
    }

}
