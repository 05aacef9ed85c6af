/*
 * Owner of the SMS controller on the mobile login page. It creates a SendSMSController on the
 * given root with itself as the owner, and passes activity, loading, fragment manager and mode
 * requests up to the parent owner. A send result with code 1 starts the controller's countdown,
 * and failures are ignored. Pause also hides loading, and destroy clears the parent before
 * destroying the controller.
 */
package com.dianping.horai.login.epaasport;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.base.error.EpassportException;

/**
 * 发送短信拥有者
 *
 */
public class SendSMSLoginOwner implements LifeCycleViewControllerOwner {
    protected ViewControllerOwner<?> parent;
    protected AbsSMSController controller;

    public SendSMSLoginOwner(ViewControllerOwner<?> parent, View root) {
        this.parent = parent;
        // parent is assigned first so that the controller's send button, which calls showLoading,
        // reaches it.
        controller = SendSMSController.of(this, root);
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
    public void onPostSuccess(SendSmsResult result) {
        // Only result code 1 starts the countdown; a null result or any other code leaves it idle.
        if (result != null && result.getResult() == 1) {
            controller.startTicker();
        }
    }

    @Override
    public void onPostFailure(EpassportException exception) {
    }

    @Override
    public void onPause() {
        controller.onPause();
        // Pausing also hides any loading indicator shown by a send request.
        dismissLoading();
    }


    @Override
    public boolean hasPrivacyBoxChecked() {
        return false;
    }

    @Override
    public void showPrivacyBox(boolean forceChecked, boolean force) {

    }

    @Override
    public void onDestroy() {
        parent = null;
        controller.onDestroy();
    }

    @Override
    public AbsSMSController getSMSController() {
        return controller;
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
    public void addControllerView(View c) {
    }

    public AbsSMSController getController() {
        return controller;
    }
}
