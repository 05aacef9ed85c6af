/*
 * Holds one queue coupon's number, id, party size, user name, member level and tags, passable
 * between Android components as a Parcelable.
 */
package com.dianping.horai.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR field that lint would otherwise report as missing.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class CouponInfo(
    var couponNo: String = "", //排队券流水号（订单号）
    var couponID: Long, //排队券id
    var peopleCount: Int, //人数
    var userName: String = "", //姓名
    var vipLevel: Int, //会员等级
    var userTags: Array<String> //用户标签 例：["新客","会员"]
) : Parcelable
