package com.dianping.edmobile.base.update.core;

/**
 * 弹窗类型
 */
public enum UpdateType {
    /**
     * Sent to the download service as an ordinal, so keep this order.
     */
    Visibility,//可见 弹窗显示
    unVisibility//不可见 弹窗不显示
}
