package com.dianping.horai.localservice.utils

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.QueueInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.lan.LocalQueueDataProvider

/**
 * Order matters: the announcement is queued first, then the status is set to 4, then
 * "event_tv_incall" is broadcast carrying the updated entry.
 */
fun callNumberUtil(data: QueueInfo) {
    doCallNumber(data)
    QueueDataService.getInstance().changeQueueStatus(data, 4)
    LocalQueueDataProvider.instance.sendQueueAction("event_tv_incall", data)
}

fun doCallNumber(data: QueueInfo) {
    // The spoken text is built from "!"-separated parts. For example, flag "A" with a formatted
    // number "12" gives "A!1!2!", and flag "VIPA" with high priority gives "vip!A!1!2!".
    val number = numberFormat(data.num)
    var playNumber = ""
    if (data.highPriority == 1) {
        playNumber += "vip"
        playNumber = playNumber.plus("!").plus(data.flag.replace("VIP", "")).plus("!")

    } else {
        playNumber += data.flag.plus("!")
    }
    number.forEach {
        playNumber += it
        playNumber = playNumber.plus("!")
    }
    QueueVoicePlayerManager.getInstance().addQueue(playNumber)
}

/**
 * This builds the same text as doCallNumber, so the value passed to remove equals the one that was
 * queued.
 */
fun stopCallNumberUtil(data: QueueInfo) {
    val number = numberFormat(data.num)
    var playNumber = ""
    if (data.highPriority == 1) {
        playNumber += "vip"
        playNumber = playNumber.plus("!").plus(data.flag.replace("VIP", "")).plus("!")

    } else {
        playNumber += data.flag.plus("!")
    }
    number.forEach {
        playNumber += it
        playNumber = playNumber.plus("!")
    }
    QueueVoicePlayerManager.getInstance().remove(playNumber)
    data.isInCallForTv = false

}

fun skipNumberUtil(data: QueueInfo) {
    QueueDataService.getInstance().changeQueueStatus(data, 6)
    LocalQueueDataProvider.instance.sendQueueAction("event_tv_skip_num", data)
}

fun repastUtil(data: QueueInfo) {
    QueueDataService.getInstance().changeQueueStatus(data, 5)
    LocalQueueDataProvider.instance.sendQueueAction("event_tv_repast", data)
}

fun cancelNumberUtil(it: QueueInfo) {
    newCancelNumberUtil(it)
}

/**
 * Moves the entry back past skipCallNum waiting entries of the same priority, or none when its
 * status is 5. It then sets its 1-based sortNum, shifts the entries after it down by one, and sets
 * status 3.
 */
fun newCancelNumberUtil(it: QueueInfo) {
    val configDBEntity = ShopConfigManager.getInstance().configDetail
    var count = configDBEntity.skipCallNum
    if (it.status == 5) {
        count = 0
    }
    val priority = it.highPriority
    //根据桌型获取所有排队数据
    val list = QueueDataService.getInstance().query(it.tableType)
    var lastInvoke = 0
    var firstWait = 0
    var lastHigh = 0
    var index: Int = 0
    for ((i, info) in list.withIndex()) {
        if (info.highPriority == priority) {
            // Counting starts only at the first same-priority entry that was added after this one
            // and has not been invoked.
            if (firstWait == 0 && info.addTime > it.addTime && info.invokeTime == 0L) {
                firstWait = 1
            }
            if (firstWait != 0 && info.invokeTime == 0L) {
                (count--)
                lastInvoke = i + 1
            }
            lastHigh = i + 1
        }
        index = i + 1
        // Stops at the last waiting entry to pass. With none to pass (count started at 0) it stops
        // at the first waiting entry, and the entry takes that place.
        if (count <= 0 && lastInvoke > 0) {
            //记录插入位置
            it.sortNum = lastInvoke + 1 + count
            break
        }
    }
    // lastInvoke being 0 means no waiting same-priority entry was counted.
    if (lastInvoke == 0) {
        if (lastHigh > 0) {
            //后面没有等待的，放在同优先级最后一位之后
            it.sortNum = lastHigh + 1
        } else {
            if (priority == 1) {
                //vip过号的话，放在index==3的位置上
                it.sortNum = 3
            } else {
                //后面没有等待的，也不是vip的放在最后
                it.sortNum = index + 1
            }
        }
    } else {
        // Enough entries were skipped, so the position advances past any already-invoked entries
        // that follow.
        if (count == 0) {
            var i = it.sortNum - 1
            while (i < list.size && list[i].invokeTime > 0) {
                it.sortNum += 1
                i++
            }
        } else {
            // Fewer waiting entries than skipCallNum were found. For example, with skipCallNum 3
            // and one found at position 4, count is 2 and sortNum is 4+2+1=7.
            if (count >= 0) {
                //等待号不足时，顺延到对应位置
                it.sortNum = lastInvoke + count + 1
            }
        }
    }
    // Entries from list index sortNum-1 onward move down one place to make room.
    for (i in it.sortNum - 1 until list.size) {
        list[i].sortNum += 1
    }
    QueueDataService.getInstance().changeQueueStatus(it, 3)
}
