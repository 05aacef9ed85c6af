/*
 * Adapts the voice-login dialog's owner for the voice-code controller, which is built with this
 * object as its owner and calls back here for activity, loading, mode and the send result. The
 * dialog forwards its pause and destroy here, and they are passed on to the controller.
 */
package com.meituan.epassport.component.voice;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Owner of the voice-code controller of the voice login dialog: passes loading, activity and mode
 * through to the dialog, and starts the countdown once a voice code was sent.
 */
public class YodaVoiceOwner implements LifeCycleViewControllerOwner {

    /**
     * Cleared by onDestroy; the null checks in getActivity and the loading methods make those
     * calls do nothing afterwards.
     */
    private ViewControllerOwner<?> parent;
    private final SendYodaVoiceController controller;

    public YodaVoiceOwner(ViewControllerOwner<?> owner, View details) {
        this.parent = owner;
        this.controller = new SendYodaVoiceController(this, details);
    }

    @Override
    public FragmentActivity getActivity() {
        return parent == null ? null : parent.getActivity();
    }

    @Override
    public void showLoading() {
        if (parent != null) {
            parent.showLoading();
        }
    }

    @Override
    public void dismissLoading() {
        if (parent != null) {
            parent.dismissLoading();
        }
    }

    @Override
    public void onPostSuccess(SendSmsResult data) {
        // Only a result code of 1 starts the countdown; null data or any other code starts
        // nothing.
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
        // The controller pauses first, then any loading indicator shown through the parent is
        // dismissed.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // The parent is dropped before the controller is destroyed, so activity and loading calls
        // made while it shuts down no longer reach the old owner.
        parent = null;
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
    public void addControllerView(View controllerView) {
    }
}
