package com.meituan.epassport.core.business.sms;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Host of an SMS controller that also passes on its screen's pause and destroy.
 */
public interface LifeCycleViewControllerOwner extends ViewControllerOwner<SendSmsResult> {

    void onPause();

    void onDestroy();
}
