/*
 * On click, builds and shows a confirm dialog for logging out. Confirm dismisses the dialog and
 * then calls commonLogout with the activity, while cancel only dismisses it.
 */
package com.dianping.horai.activity.tablet

import android.view.View
import com.dianping.horai.login.commonLogout
import com.dianping.horai.view.CommonDialog

internal class LogoutClickListener(private val activity: SettingsHDActivity): View.OnClickListener {
    override fun onClick(it: View?) {
        val dialog = CommonDialog("提示", "确认退出登录吗？", activity)
        dialog.setConfirmButton("确定") {
            dialog.dismiss()
            commonLogout(activity)
        }
        dialog.setCancelButton("取消") {
            dialog.dismiss()
        }
        dialog.show()
    }
}
