/*
 * Base activity that registers each instance with ActivityUtils from onCreate until onDestroy,
 * manages one progress dialog at a time, and reports a page name to Statistics on resume. Calling
 * showProgressDialog dismisses any dialog it showed before, so a second call replaces the dialog
 * on screen.
 */
package com.dianping.horai.base.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.dianping.horai.base.utils.ActivityUtils
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

open class BaseActivity : AppCompatActivity() {
    private var managerdDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.addActivity(this)
    }

    fun showProgressDialog(title: String?) {
        dismissDialog()
        val dlg = ProgressDialog(this)
        dlg.setCanceledOnTouchOutside(false)
        // A null title falls back to the default loading message.
        dlg.setMessage(title ?: "载入中...")
        managerdDialog = dlg
        dlg.show()
    }

    fun dismissDialog() {
        // Nothing is dismissed once the activity is finishing.
        if (managerdDialog != null && !isFinishing) {
            managerdDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtils.removeActivity(this)
    }

    /**
     * Empty by default, so onResume skips the Statistics call unless a subclass returns a name.
     */
    open fun pageName(): String {
        return ""
    }

    override fun onResume() {
        if (!TextUtils.isEmpty(pageName())) {
            Statistics.resetPageName(AppUtil.generatePageInfoKey(this), pageName())
        }
        super.onResume()
    }
}
