package com.dianping.horai.nextmodule.view;

/**
 * desc: 不允许子View处理触摸事件的回调接口
 */

public interface NoChildDispatcherCallback {
    /**
     * 不允许子View处理触摸事件的回调
     */
    void onNoChildDispatchTouch();
}
