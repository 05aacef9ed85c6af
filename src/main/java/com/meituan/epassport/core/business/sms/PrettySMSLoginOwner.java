/*
 * Links a parent owner to a PrettySMSController. It builds the controller on parentLayout with
 * itself as owner, and forwards activity, loading, fragment-manager and mode queries to the
 * parent. Send results decide whether the countdown starts, and pause and destroy calls pass on to
 * the controller. After onDestroy the parent is null, so the forwarding methods must not be
 * called.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class PrettySMSLoginOwner implements LifeCycleViewControllerOwner {

    protected ViewControllerOwner<?> parent;
    protected AbsSMSController controller;

    public PrettySMSLoginOwner(ViewControllerOwner<?> parent, View parentLayout) {
        this.parent = parent;
        this.controller = new PrettySMSController(this, parentLayout);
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
        // Only a result code of 1 starts the countdown. A null result or any other code leaves the
        // button as it is.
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
        // Hides loading on pause so an indicator from a pending request does not stay on screen.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // The parent is cleared before the controller is destroyed. Any forwarding call after this
        // dereferences null.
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

    @Override
    public void addControllerView(View subs) {
    }
}
