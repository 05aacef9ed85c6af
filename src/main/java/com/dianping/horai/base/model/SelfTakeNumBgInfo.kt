package com.dianping.horai.base.model

/**
 *
 * @ClassName: SelfTakeNumBgInfo
 * @Description:自助取号自定义背景
 */
data class SelfTakeNumBgInfo(val shopId: Int? = -1, val picUrl: String? = "")
