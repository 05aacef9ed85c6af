package com.dianping.horai.login.epaasport;

import android.view.ViewGroup;

import com.dianping.horai.login.epaasport.model.AccountLoginInfo;
import com.dianping.horai.login.epaasport.module.MobileLoginInfo;

/**
 * 登录页选项卡回调
 */
public interface PagerListener {
    /**
     * 账户登录点击
     *
     * @param accountInfo
     */
    void onAccountLoginClick(AccountLoginInfo accountInfo);

    /**
     * 短信点击
     *
     * @param mobileInfo
     */
    void onMobileLoginClick(MobileLoginInfo mobileInfo);

    /**
     * 初始化短消息发送view
     *
     * @param mobileViewRoot
     */
    void onInitOwner(ViewGroup mobileViewRoot);

    /**
     * 获取对应的输入mode
     *
     * @return 输入mode
     */
    int fetchMode();
}
