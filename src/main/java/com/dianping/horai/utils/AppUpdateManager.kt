/*
 * Fetches the latest version info from one of two endpoints chosen by isPos() and reports through
 * callbacks whether an update is needed. Each needUpdate overload first writes the server's fields
 * into the shared AppVersionConfigHelper, which the POS dialog later reads. Standard builds pass
 * the data to UpDatePresenter and take its verdict, while POS builds compare against the installed
 * versionCode. The pending request is kept in mRequest so release() can abort it.
 */
package com.dianping.horai.utils

import android.app.Activity
import android.content.Context
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.edmobile.base.update.UpdateUIManager
import com.dianping.edmobile.base.update.core.UpDatePresenter
import com.dianping.edmobile.base.update.model.UpdateApkInfoData
import com.dianping.horai.R
import com.dianping.horai.base.AppVersionConfigHelper
import com.dianping.horai.mapimodel.OQWPosVersion
import com.dianping.horai.mapimodel.OQWPosVersionResponse
import com.dianping.horai.mapimodel.OQWQueueVersionMsg
import com.dianping.horai.mapimodel.OQWQueueVersionResponse
import com.dianping.horai.view.CommonDialog
import com.dianping.model.SimpleMsg

class AppUpdateManager {

    /**
     * Holds only the latest request; a second check overwrites it, so release() can abort only the
     * newer one.
     */
    var mRequest: MApiRequest<*>? = null

    /**
     * The failure callback gets both transport errors and any statusCode other than 2000; the
     * success callback gets the needUpdate verdict, which is false when versionMsg is null.
     */
    fun checkForAppUpdate(context: Context, requestFailHandler: () -> Unit, requestSuccessHandler: (Boolean) -> Unit) {

        if(isPos()){
            mRequest = BasicMApiRequest.mapiGet("https://mapi.dianping.com/mapi/queue/posqueueversion.oqw",
                CacheType.DISABLED,
                OQWPosVersionResponse.DECODER)

            mapiService().exec(mRequest, object : ModelRequestHandler<OQWPosVersionResponse>(){
                override fun onRequestFailed(req: MApiRequest<OQWPosVersionResponse>?, error: SimpleMsg?) {
                    requestFailHandler()
                }

                override fun onRequestFinish(req: MApiRequest<OQWPosVersionResponse>?, result: OQWPosVersionResponse?) {
                    if(result!!.statusCode == 2000){
                        requestSuccessHandler(needUpdate(result.versionMsg))
                    }else{
                        requestFailHandler()
                    }
                }
            })
        }
        else{
            mRequest = BasicMApiRequest.mapiGet("https://mapi.dianping.com/mapi/queue/queueversion.oqw",
                CacheType.DISABLED,
                OQWQueueVersionResponse.DECODER)

            mapiService().exec(mRequest, object : ModelRequestHandler<OQWQueueVersionResponse>(){
                override fun onRequestFailed(req: MApiRequest<OQWQueueVersionResponse>?, error: SimpleMsg?) {
                    requestFailHandler()
                }

                override fun onRequestFinish(req: MApiRequest<OQWQueueVersionResponse>?, result: OQWQueueVersionResponse?) {
                    if(result!!.statusCode == 2000){
                        requestSuccessHandler(needUpdate(result.versionMsg))
                    }else{
                        requestFailHandler()
                    }
                }
            })
        }
    }


    /**
     * Does nothing if no check was ever started; mRequest is not cleared afterwards.
     */
    fun release(){
        if(mRequest != null){
            mapiService().abort(mRequest, null, true)
        }
    }


    /**
     * Takes both messages already at hand and evaluates only the one matching isPos(); like the
     * network path, it overwrites AppVersionConfigHelper as a side effect.
     */
    fun checkForAppUpdate(queueversion: OQWQueueVersionMsg, posversion: OQWPosVersion) : Boolean {

        if(isPos()){
            return needUpdate(posversion)
        }
        else return needUpdate(queueversion)
    }


    /**
     * POS builds get an informational dialog whose only button dismisses it; other builds use the
     * shared update UI with fromUser passed through.
     */
    fun showUpdateDialog(context: Context, fromUser: Boolean){
        if(isPos()){
            showUpdateDialogForPos(context)
        }
        else{
            showUpdateDialogForStandard(context, fromUser)
        }
    }


    private fun showUpdateDialogForStandard(context: Context, fromUser: Boolean){
        // The cast throws unless context is an Activity.
        UpdateUIManager.showDialog(context as Activity, fromUser, true)
    }


    private fun showUpdateDialogForPos(context: Context){
        val dialog = CommonDialog(context)
        // Title and note come from AppVersionConfigHelper, so needUpdate must have run first for
        // them to be current; otherwise the dialog shows whatever was stored last.
        dialog.setTitle("发现新版本 ${AppVersionConfigHelper.versionName}")
        dialog.setContent(AppVersionConfigHelper.versionNote)
        dialog.setIgnoreButton("知道了") {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Returns false for null without touching AppVersionConfigHelper; otherwise stores every
     * field, including download URL, SHA1 and force flag, before asking the presenter.
     */
    fun needUpdate(result: OQWQueueVersionMsg?): Boolean {
        var needUpdate = false
        if (result != null) {

            // we need to store this result whether it is greater or not
            AppVersionConfigHelper.versionName = result.versionName
            AppVersionConfigHelper.versionCode = result.versionCode
            AppVersionConfigHelper.versionNote = result.androidNote
            AppVersionConfigHelper.downloadUrl = result.androidDownloadURL

            AppVersionConfigHelper.downloadFileSha1 = result.androidSHA1
            AppVersionConfigHelper.forceUpdate = result.forceUpdate
            AppVersionConfigHelper.expiredVersionCode = 0


            //获取最新版本信息并判断是否需要更新操作
            if(UpDatePresenter.isInit()){
                val upDateBean = UpdateApkInfoData()
                upDateBean.appIcon = R.mipmap.ic_launcher
                upDateBean.notifiIcon = R.mipmap.ic_launcher
                upDateBean.appName = "美团排队"
                upDateBean.forceUpdate = result.forceUpdate
                upDateBean.updateDialogShowTime = 1
                upDateBean.downloadFileSha1 = result.androidSHA1
                upDateBean.url = result.androidDownloadURL
                upDateBean.versionNote = result.androidNote
                upDateBean.versionName = result.versionName
                upDateBean.versionCode = result.versionCode
                UpDatePresenter.get().setNewUpdateApkInfo(upDateBean)
            }
            // Called whether or not the info above was handed over, so the verdict comes entirely
            // from UpDatePresenter, not from a comparison here.
            needUpdate = UpDatePresenter.get().checkUpdate()
        }
        return needUpdate
    }


    /**
     * Stores only name, code and note, so the download URL, SHA1 and force flag from any earlier
     * standard result stay in AppVersionConfigHelper unchanged.
     */
    fun needUpdate(result: OQWPosVersion?): Boolean {
        var needUpdate = false
        if (result != null) {
            AppVersionConfigHelper.versionName = result.versionName
            AppVersionConfigHelper.versionCode = result.versionCode
            AppVersionConfigHelper.versionNote = result.updateNote
            AppVersionConfigHelper.expiredVersionCode = 0

            val packageManager = app().packageManager
            val packageInfo = packageManager.getPackageInfo(app().packageName, 0)
            val versionCode = packageInfo.versionCode
            // Strictly greater wins: server 121 against installed 120 returns true, while 120
            // against 120 or any lower server code returns false.
            if (result.versionCode > versionCode) {
                needUpdate = true
            }
        }
        return needUpdate
    }

}
