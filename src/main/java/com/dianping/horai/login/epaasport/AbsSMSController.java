/*
 * Base for the SMS-sending control on the mobile login page. It keeps the page root and the owner
 * that receives send results, and runs onCreate and then generateSMSPresenter from its
 * constructor. Subclasses supply the view wiring, the presenter and the countdown.
 */
package com.dianping.horai.login.epaasport;

import android.view.View;

import com.dianping.horai.login.epaasport.core.BasicViewController;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * 短信发送控件
 *
 */

public abstract class AbsSMSController extends BasicViewController {
    protected View root;
    protected ViewControllerOwner<SendSmsResult> owner;

    public AbsSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        this.root = root;
        this.owner = owner;
        // This runs inside the base constructor, before subclass field initializers, so a value
        // set here survives only in subclass fields declared without an initializer.
        onCreate();
        generateSMSPresenter();
    }

    /**
     * 产生发送短信的Presenter
     */
    protected abstract void generateSMSPresenter();

    /**
     * 开始计时
     */
    public abstract void startTicker();

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        owner = null;
    }
}
