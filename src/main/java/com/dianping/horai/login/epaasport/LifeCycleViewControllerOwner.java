package com.dianping.horai.login.epaasport;

import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * 具有生命周期的视图容器所有者，该接口负责管理一个单独的视图容器
 *
 */
public interface LifeCycleViewControllerOwner extends ViewControllerOwner<SendSmsResult> {
    /**
     * 响应Activity的onPause,负责对控制器的生命周期进行管理
     */
    void onPause();

    /**
     * 当Activity被销毁时，对Owner进行销毁操作
     */
    void onDestroy();

    /**
     * 获取短信发送控制器
     *
     * @return 短信控制器
     */
    AbsSMSController getSMSController();
}
