/*
 * Checks the server for a newer app version and shows an update prompt, with two paths chosen by
 * isPos(). The POS path queries posqueueversion and compares the server versionCode with the
 * installed package. The standard path queries queueversion and hands the version data to the
 * UpDatePresenter component. Both needUpdate overloads copy the response into
 * AppVersionConfigHelper, which the POS dialog later reads, so a check should run before that
 * dialog is shown. The pending request is kept in mRequest so release() can abort it, and results
 * reach the caller only through the two callback lambdas.
 */
package com.dianping.horai.base.utils

import android.app.Activity
import android.content.Context

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.edmobile.base.update.UpdateUIManager
import com.dianping.edmobile.base.update.core.UpDatePresenter
import com.dianping.edmobile.base.update.model.UpdateApkInfoData
import com.dianping.horai.base.AppVersionConfigHelper
import com.dianping.horai.base.R
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.mapimodel.OQWPosVersion
import com.dianping.horai.base.mapimodel.OQWPosVersionResponse
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg
import com.dianping.horai.base.mapimodel.OQWQueueVersionResponse
import com.dianping.horai.base.view.CommonDialog
import com.dianping.model.SimpleMsg

class AppUpdateManager {

    /**
     * This is overwritten by each check, so release() aborts only the most recent request.
     */
    var mRequest: MApiRequest<*>? = null
    /**
     * description： 检查更新
     */
    fun checkForAppUpdate(context: Context, requestFailHandler: () -> Unit, requestSuccessHandler: (Boolean) -> Unit) {
        if (isPos()) {//如果是pos端，调用替换更新的api
            val req = BasicMApiRequest.mapiGet("https://api.queue.example/mapi/queue/posqueueversion.oqw", CacheType.DISABLED, OQWPosVersionResponse.DECODER)
            mRequest = req
            HoraiServiceManager.mapiService()?.exec(req, object :ModelRequestHandler<OQWPosVersionResponse>(){
                override fun onRequestFailed(req: MApiRequest<OQWPosVersionResponse>?, error: SimpleMsg?) {
                    requestFailHandler()
                }

                override fun onRequestFinish(req: MApiRequest<OQWPosVersionResponse>?, result: OQWPosVersionResponse?) {
                    // Only status 2000 counts as success. Any other code goes to
                    // requestFailHandler, the same as a network failure.
                    if(result!!.statusCode == 2000){
                        requestSuccessHandler(needUpdate(result.versionMsg))
                    }else{
                        requestFailHandler()
                    }
                }
            })
        } else {//如果是标准版，调用美团的更新组件
            val req = BasicMApiRequest.mapiGet("https://api.queue.example/mapi/queue/queueversion.oqw", CacheType.DISABLED, OQWQueueVersionResponse.DECODER)
            mRequest = req
            HoraiServiceManager.mapiService()?.exec(req, object :ModelRequestHandler<OQWQueueVersionResponse>(){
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
     * Call this when the caller is torn down so a late response does not invoke callbacks that are
     * no longer wanted.
     */
    fun release(){
        if(mRequest != null){
            HoraiServiceManager.mapiService()?.abort(mRequest,null,true)
        }
    }

    /**
     * This evaluates version data the caller already has, without a network call. Only the object
     * matching the build type is used.
     */
    fun checkForAppUpdate(queueversion: OQWQueueVersionMsg, posversion: OQWPosVersion): Boolean {
        return if (isPos()) {
            needUpdate(posversion)
        } else {
            needUpdate(queueversion)
        }
    }

    /**
     * description： 显示更新弹窗
     */
    fun showUpdateDialog(context: Context, fromUser: Boolean) {
        if (isPos()) {//如果是pos端，自己显示弹窗
            showUpdateDialogForPos(context)
        } else {//如果是标准版，调用美团的弹窗组件
            showUpdateDialogForStandard(context, fromUser)
        }
    }

    /**
     * description：标准版弹窗
     */
    private fun showUpdateDialogForStandard(context: Context, fromUser: Boolean) {
        // The context must be an Activity here, or the cast throws.
        UpdateUIManager.showDialog(context as Activity, fromUser, true)
    }

    /**
     * description： pos端弹窗
     */
    private fun showUpdateDialogForPos(context: Context) {
        val commonDialog = CommonDialog(context)
        // The title and body come from the values needUpdate last stored, so they are stale or
        // empty if no check has run yet.
        commonDialog.setTitle("发现新版本 ${AppVersionConfigHelper.versionName}")
        commonDialog.setContent(AppVersionConfigHelper.versionNote)
        commonDialog.isContentHtml = true
        commonDialog.setIgnoreButton("知道了", {
            commonDialog.dismiss()
        })
        commonDialog.show()
    }

    /**
     * A null message means no update. Otherwise the data is stored for the dialogs, and the
     * decision is delegated to the presenter's checkUpdate.
     */
    fun needUpdate(result: OQWQueueVersionMsg?): Boolean {
        if(result == null){
            return false
        }
        AppVersionConfigHelper.versionName = result.versionName
        AppVersionConfigHelper.versionCode = result.versionCode
        AppVersionConfigHelper.versionNote = result.androidNote
        AppVersionConfigHelper.downloadUrl = result.androidDownloadURL
        AppVersionConfigHelper.downloadFileSha1 = result.androidSHA1
        AppVersionConfigHelper.forceUpdate = result.forceUpdate
        // Any previously stored expired version code is reset to 0 on every successful check.
        AppVersionConfigHelper.expiredVersionCode = 0

        //更新美团组件中的新版本信息
        if (UpDatePresenter.isInit()) {
            UpdateApkInfoData().apply {
                appIcon = R.mipmap.ic_launcher
                notifiIcon = R.mipmap.ic_launcher
                appName = "美团排队"
                forceUpdate = result.forceUpdate
                updateDialogShowTime = 1
                downloadFileSha1 = result.androidSHA1
                url = result.androidDownloadURL
                versionNote = result.androidNote
                versionName = result.versionName
                versionCode = result.versionCode
                UpDatePresenter.get().setNewUpdateApkInfo(this)
            }
        }
        return UpDatePresenter.get().checkUpdate()    }

    /**
     * The decision is made locally from installed package data. For example, server versionCode
     * 120 against installed 118 gives true, while 118 against 118 gives false.
     */
    fun needUpdate(result: OQWPosVersion?): Boolean {
        if(result == null){
            return false
        }
        AppVersionConfigHelper.versionName = result.versionName
        AppVersionConfigHelper.versionCode = result.versionCode
        AppVersionConfigHelper.versionNote = result.updateNote
        AppVersionConfigHelper.expiredVersionCode = 0
        val info = app().packageManager.getPackageInfo(app().packageName,0)
        val localVersionCode = info.versionCode
        return result.versionCode > localVersionCode
    }

}
