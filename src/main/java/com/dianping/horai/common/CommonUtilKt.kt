/*
 * Holds shared helpers for the queue app. One guards table-type editing and offers a confirmation
 * dialog that resets the queue. One prompts the user to download voice broadcast files and then
 * opens a download dialog. One emits today's queue statistics, from the server when the network is
 * up or from local table data otherwise. The three constants choose the meal period for the local
 * statistics, and the last helper masks phone numbers.
 */
@file:JvmName("CommonUtilKt")

package com.dianping.horai.common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window

import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.mapimodel.OQWStatisticalDataResponse
import com.dianping.horai.base.mapimodel.StatisticalDataParam
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastDownloader
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.dataservice.HoraiMapiException
import com.dianping.horai.fragment.TableTypeAddFragment
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.view.BroadcastDownloadDialog

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

//返回值为true表示后续执行资源重新加载，false表示不能重新加载
fun commonTableTypeCheck(inQueueHandler: () -> Unit,cancelHandler:() -> Unit,confirmHandler:() -> Unit,context:Context): Boolean {
    // If the queue cannot be reset, inQueueHandler runs and a toast appears only when the context
    // is an Activity. Nothing else happens, so the caller must not reload.
    if(!QueueDataService.getInstance().checkCanReset()) {
        inQueueHandler?.invoke()
        (context as? Activity)?.shortToast("当前仍有排队号，无法编辑桌型")
        return false
    }

    // With pending entries this returns false at once. The reset and confirmHandler run later, and
    // only if the user taps continue. With no entries, confirmHandler runs right away and the
    // result is true.
    if(QueueDataService.getInstance().getAllAvailableList().size>0) {
        sendNovaCodeLog(TableTypeAddFragment::class.java, "resetQueue", "clickRestQueue")
        var dialog = CommonDialog("", "编辑桌型后，将归零排队号，是否继续?", context)
        dialog.setCancelButton("取消") {
            cancelHandler?.invoke()
            dialog.dismiss()

        }
        dialog.setConfirmButton("继续") {
            QueueDataService.getInstance().resetQueue()
            sendNovaCodeLog(TableTypeAddFragment::class.java, "resetQueue", "confirmRestQueue")
            confirmHandler?.invoke()
            dialog.dismiss()

        }
        dialog.show()
        return false
    } else {
        confirmHandler?.invoke()
        return true
    }
}

fun showVoiceDialog(context: Context, broadcasts: List<BroadcastInfo>, downloadClick:((v:View) -> Unit)?, cancelClick:((v:View) -> Unit)?, lis: OfflineResourceManger.DownloadListener?): CommonDialog? {
    try{
        var dialog = CommonDialog(context)
        dialog.setTitle("未下载语音广播")
        // Missing TTS and MP3 files together get the size note, and a single missing kind gets the
        // generic text. If neither is missing, no content is set, yet the dialog is still shown.
        if (BroadcastDownloader.needDownloadTTSFile(broadcasts) && BroadcastDownloader.needDownloadMp3(broadcasts)) {
            dialog.setContent("您还未下载语音包，请下载后播放，约 7M")
        } else if (BroadcastDownloader.needDownloadTTSFile(broadcasts)) {
            dialog.setContent("您还未下载语音广播，请下载后播放")
        } else if (BroadcastDownloader.needDownloadMp3(broadcasts)) {
            dialog.setContent("您还未下载语音广播，请下载后播放")
        }
        dialog.setCancelButton("取消") {
            cancelClick?.invoke(it)
            dialog.dismiss()
        }
        dialog.setConfirmButton("立即下载") {
            downloadClick?.invoke(it)
            LogClick(context,"broadcast_list_page","download_click")
            val downloadVoiceBroadcast = BroadcastDownloadDialog(context, broadcasts, lis)
            downloadVoiceBroadcast.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The prompt closes only after the download dialog shows. If show throws, the prompt
            // stays open.
            try {
                downloadVoiceBroadcast.show()
                dialog.dismiss()
            } catch (ee: Exception) {
                ee.printStackTrace()
            }
        }
        return dialog.apply { show() }
    } catch (e:Exception) {
        e.printStackTrace()
        return null
    }

}
fun Activity.showVoiceDialog(broadcasts: List<BroadcastInfo>, onSureOnClick: ((v: View) -> Unit)?, onCancelOnClick: ((v: View) -> Unit)?, downloadListener: OfflineResourceManger.DownloadListener?): CommonDialog? {
    return com.dianping.horai.common.showVoiceDialog(this, broadcasts, onSureOnClick, onCancelOnClick, downloadListener)
}

// 有网络时请求服务端统计数据，否则使用本地桌型数据
fun getTodayData(param: StatisticalDataParam, isNetworkAvaliable:Boolean): Observable<OQWStatisticalDataResponse> {
    // The work runs on the IO scheduler and results reach the main thread. A server failure
    // arrives as a HoraiMapiException carrying the callback message.
    return Observable.create(Observable.OnSubscribe<OQWStatisticalDataResponse>{ subscriber ->
        if (isNetworkAvaliable) {
            getQueueStatisticalData(param,{ msg:String? ->
                subscriber?.onError(HoraiMapiException(msg))
            },{ t ->
                subscriber?.onNext(t)
                subscriber?.onCompleted()
            })
        } else {
            // The offline result is built from local table counts, emitted once, and completed.
            subscriber?.onNext(getTodayDataDao(param.type))
            subscriber?.onCompleted()
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

private fun getTodayDataDao(type :Int):OQWStatisticalDataResponse {
    val ds = OQWStatisticalDataResponse()
    // Any type other than 1 or 2, including WHOLE_DAY_DATA, gets the whole-day title.
    ds.printTitle = when(type) {
        NOONING_DATA -> "午市排队数据"
        DINNER_DATA -> "晚市排队数据"
        else -> "全天排队数据"
    }
    ds.tableDataList = getTableNum(type).toTypedArray()
    return ds
}
/**
 * These values are passed as the type to getTodayData and its offline builder.
 */
const val WHOLE_DAY_DATA:Int = 0
const val NOONING_DATA:Int = 1
const val DINNER_DATA:Int = 2

/**
 * A phone number with its middle digits hidden: the first 3 and last 4 stay, the rest become "****".
 * Numbers shorter than 7 characters are returned unchanged.
 */
fun maskPhoneNumber(phone: String): String {
    if (phone.length < 7) return phone
    // For "13812345678" this gives "138" + "****" + "5678". A 7-character input such as "1234567"
    // keeps every digit and gains the stars: "123****4567".
    return phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
}
