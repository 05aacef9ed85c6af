/*
 * Maps a cloud queue order, held in QueueMutilInfo.queueOrderDetailModel, onto the HolderUIDao
 * fields that the QueueAdapterHolderFather base uses for display. getUIDao copies each field,
 * substituting empty strings for null text. It also computes the remaining reserve time from
 * ReserveTimerManager. bindData defers entirely to the base class.
 */
package com.dianping.horai.fragment.QueueListFragment.cloud

import android.view.View

import com.dianping.horai.fragment.QueueListFragment.adapter.HolderUIDao
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapterHolderFather
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo
import com.dianping.horai.utils.ReserveTimerManager

class QueueViewCloudHolder(view: View) : QueueAdapterHolderFather(view) {
    //抽离UI数据
    override fun getUIDao(info: QueueMutilInfo): HolderUIDao {
        val queueInfoDao = HolderUIDao()
        val cloudInfo = info.queueOrderDetailModel
        val localInfo = info.queueInfo
        // With no cloud model, the dao is returned with its default values and none of the fields
        // below are set.
        if (cloudInfo == null) {
            return queueInfoDao
        }
        //基础信息
        queueInfoDao.orderViewId = cloudInfo.orderViewId ?: ""
        // This is the only value read from the local queueInfo. It becomes an empty string when
        // the local record or its shop id is absent.
        queueInfoDao.dpShopId = localInfo?.shopIdStr ?: ""
        queueInfoDao.numStr = cloudInfo.queueNo ?: ""
        queueInfoDao.callTime = cloudInfo.firstCallTime

        val orderViewId = queueInfoDao.orderViewId ?: ""
        // Remaining reserve millis are looked up only for orders with reserve == 1 and a non-empty
        // orderViewId. Every other order gets 0, so an order without an id never queries the
        // timer.
        val leftTime = if (cloudInfo.reserve == 1 && orderViewId.isNotEmpty()) ReserveTimerManager.getRemainingMillis(orderViewId) else 0L
        queueInfoDao.reserveTime = leftTime
        queueInfoDao.addTime = cloudInfo.addTime

        queueInfoDao.isInvoke = cloudInfo.isDelay
        queueInfoDao.peopleCount = cloudInfo.peopleCount
        queueInfoDao.waitTime = cloudInfo.waitingMinutes
        queueInfoDao.orderRemark = cloudInfo.orderRemark ?: ""
        queueInfoDao.phoneNo = cloudInfo.phoneNo ?: ""
        queueInfoDao.scannedQrcode = cloudInfo.scanCodeStatus
        queueInfoDao.callTimes = cloudInfo.callNoCount
        queueInfoDao.source = cloudInfo.source
        queueInfoDao.keepQueue = cloudInfo.reserve

        queueInfoDao.min = cloudInfo.orderMin
        queueInfoDao.max = cloudInfo.orderMax

        queueInfoDao.tableType = cloudInfo.orderType
        queueInfoDao.memberType = cloudInfo.memberType
        queueInfoDao.memberLevel = cloudInfo.memberLevel

        return queueInfoDao
    }

    override fun bindData(obj: QueueMutilInfo) {
        super.bindData(obj)
        // 3: cloud queue item
        if (obj.viewType != 3) {
            return
        }
    }
}
