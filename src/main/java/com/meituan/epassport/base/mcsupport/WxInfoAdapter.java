/*
 * Starts a third-party login token request for an activity by acting as the view of an
 * EPassportWXLoginPresentDelegate. getWxInfo stores the activity weakly, builds the presenter with
 * the SDK's bind type and scan URI, and calls requestThirdPlatformToken. It then registers a
 * lifecycle observer that destroys the presenter when the activity is destroyed.
 */
package com.meituan.epassport.base.mcsupport;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;

import java.lang.ref.WeakReference;

public class WxInfoAdapter implements IWxInfoAdapter, IEPassportWXLoginView {
    /**
     * Held weakly so this adapter does not keep a destroyed activity alive; getFragmentActivity
     * returns null once the activity is collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private IEPassportWXLoginPresenter wxLoginPresenter;

    @Override
    public void getWxInfo(FragmentActivity activity, WxInfoCallback wxInfoCallback) {
        activityRef = new WeakReference<>(activity);
        wxLoginPresenter = new EPassportWXLoginPresentDelegate(this,
                EPassportSdkManager.getThirdBindType(),
                EPassportSdkManager.getScanUri()
        );
        wxLoginPresenter.requestThirdPlatformToken();
        // Runs after the request has started; with a null activity no observer is registered, so
        // the presenter is not tied to any lifecycle.
        monitorLifeCycle(activity);
    }

    private void monitorLifeCycle(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        //activity add lifecycleObserver
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                // Reads the field, so it destroys the presenter built by the latest getWxInfo call
                // on this instance.
                wxLoginPresenter.onDestroy();
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onWXCodeSuccess(String token) {

    }

    @Override
    public void onWXCodeFail() {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return activityRef.get();
    }

    @Override
    public void onWXLoginSuccess(TokenBaseModel tokenBaseModel) {

    }

    @Override
    public void onWXLoginFail(Throwable exception) {

    }

    @Override
    public void onWXLoginNeedBind(String wxtoken, boolean verifyPhonePrior) {

    }
}
