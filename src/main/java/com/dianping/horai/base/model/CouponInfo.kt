package com.dianping.horai.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 *
 * @ClassName: CouponInfo
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class CouponInfo(
    var couponNo: String = "",
    var couponID: Long,
    var peopleCount: Int,
    var userName: String = "",
    var vipLevel: Int,
    var userTags: Array<String>
) : Parcelable
