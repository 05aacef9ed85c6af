/*
 * Base activity that adds each instance to ActivityUtils in onCreate and removes it in onDestroy.
 * Its dialog helpers keep only one progress dialog shown at a time. On each resume, if a subclass
 * returns a non-empty pageName, it sets the statistics channel and page name for this page.
 */
package com.dianping.horaibase.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.dianping.horaibase.utils.ActivityUtils
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

open class BaseActivity:AppCompatActivity() {

    private var managerdDialog:Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.addActivity(this)
    }

    /**
     * This dismisses any earlier dialog before showing a new one; a null title shows the default
     * loading message instead.
     */
    fun showProgressDialog(title:String?){
        dismissDialog()

        ProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
            title?.let {
                setMessage(it)
            }?:kotlin.run {
                setMessage("载入中...")
            }
            managerdDialog = this
            show()
        }

    }

    fun dismissDialog(){
        managerdDialog?.let {
            it.dismiss()
        }
    }

    open fun pageName():String{
        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtils.removeActivity(this)
    }

    override fun onResume() {
        // Subclasses opt in to page tracking by overriding pageName; the empty default skips it.
        if(!TextUtils.isEmpty(pageName())){
            Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "eco")
            Statistics.resetPageName(AppUtil.generatePageInfoKey(this), pageName())
        }
        super.onResume()
    }
}
