/*
 * Links a parent owner to a SendSMSController created on the given view, with itself as that
 * controller's owner. Activity, loading, fragment-manager and mode queries go to the parent. A
 * successful send result starts the countdown, and pause and destroy calls reach the controller.
 * getController exposes the controller to callers. After onDestroy the parent reference is null.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * 采用发送短信表示登录密码登陆
 */
public class SendSMSLoginOwner implements LifeCycleViewControllerOwner {

    protected ViewControllerOwner<?> parent;
    protected AbsSMSController controller;

    public SendSMSLoginOwner(ViewControllerOwner<?> owner, View details) {
        this.parent = owner;
        this.controller = SendSMSController.of(this, details);
    }

    @Override
    public FragmentActivity getActivity() {
        return parent.getActivity();
    }

    @Override
    public void showLoading() {
        parent.showLoading();
    }

    @Override
    public void dismissLoading() {
        parent.dismissLoading();
    }

    @Override
    public void onPostSuccess(SendSmsResult data) {
        // The ticker starts only for a non-null result whose code is 1.
        if (data != null && data.getResult() == 1) {
            controller.startTicker();
        }
    }

    @Override
    public void onPostFailure(EpassportException error) {
    }

    @Override
    public void onPause() {
        controller.onPause();
        // The controller pauses first, then any loading indicator is hidden.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // After this line, every method that forwards to the parent would hit null.
        this.parent = null;
        controller.onDestroy();
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return parent.getOwnerFragmentManager();
    }

    @Override
    public int mode() {
        return parent.mode();
    }

    /**
     * Exposes the same controller instance that lifecycle calls reach.
     */
    public AbsSMSController getController() {
        return controller;
    }

    @Override
    public void addControllerView(View subs) {
    }
}
