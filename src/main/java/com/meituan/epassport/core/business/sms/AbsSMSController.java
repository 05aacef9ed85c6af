package com.meituan.epassport.core.business.sms;

import android.view.View;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * The "send code" part of a phone login form: a subclass finds its views in root and calls
 * performClick with the calling code and phone; the presenter sends the code and the owner starts
 * the countdown when it was sent.
 */
public abstract class AbsSMSController {

    protected View root;
    protected ViewControllerOwner<SendSmsResult> owner;
    protected AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSMSPresenter;

    public AbsSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
        this.owner = owner;
        this.root = root;
        onCreate();
        generateSMSPresenter();
    }

    public abstract void onCreate();

    protected abstract void generateSMSPresenter();

    public abstract void startTicker();

    protected void performClick(int interCode, String mobile) {
        if (owner == null || sendSMSPresenter == null) {
            return;
        }
        int mode = owner.mode();
        RetrieveInfo info = new RetrieveInfo();
        info.setIntercode(interCode);
        info.setMobile(mobile);
        info.setPartType(ParamMeasureSpec.isLocalPartType(mode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType());
        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(mode));
        sendSMSPresenter.execute(info);
    }

    public void onPause() {
        if (sendSMSPresenter != null) {
            sendSMSPresenter.unSubscribe();
        }
    }

    public void onDestroy() {
        if (sendSMSPresenter != null) {
            sendSMSPresenter.onDestroy();
        }
        owner = null;
    }
}
