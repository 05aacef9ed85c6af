package com.dianping.horai.base.constants

import android.support.v4.app.FragmentActivity

/**
 * 显示打印弹出框 RxBus
 */
data class ShowPrintDialogEvent(val isShow: Boolean, val context: FragmentActivity)
