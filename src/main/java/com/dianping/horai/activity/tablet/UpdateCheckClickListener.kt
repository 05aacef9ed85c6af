/*
 * On click, calls updateNewPoint on the activity, shows a progress dialog and asks the activity's
 * updateMgr to check for an app update.
 */
package com.dianping.horai.activity.tablet

import android.view.View
import com.dianping.horai.base.utils.shortToast

internal class UpdateCheckClickListener(private val activity: SettingsHDActivity): View.OnClickListener {
    override fun onClick(it: View?) {
        activity.updateNewPoint("update", 0)
        activity.showProgressDialog("检查中...")
        // The first lambda is the failure path and the second receives needUpdate. Both close the
        // progress dialog before showing a toast or the update dialog.
        activity.updateMgr.checkForAppUpdate(activity, {
            activity.dismissProgressDialog()
            activity.shortToast("检查更新失败")
        }, {
            needUpdate ->
            activity.dismissProgressDialog()
            if (needUpdate) activity.updateMgr.showUpdateDialog(activity, true)
            else activity.shortToast("已是最新版")
        })
    }
}
