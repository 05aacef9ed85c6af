/*
 * Sets screen orientation from the current page mode and shows a default presentation on a second
 * display when there is one and privacy consent was given. It also provides helpers for custom
 * action bars, a reused progress dialog and fragment add, show and hide. The activity registers
 * itself with ActivityUtils in onCreate and removes itself in onDestroy. onDestroy also dismisses
 * the presentation and aborts every request queued through addAutoAbortRequest. Subclasses supply
 * pageName, which onResume reports to Statistics when it is not empty.
 */
package com.dianping.horai.base.base

import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Display
import android.view.View
import android.widget.TextView

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.base.R
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.utils.ActivityUtils
import com.dianping.horai.base.utils.DisplayUtils
import com.dianping.horai.base.utils.ProcessUtils
import com.dianping.horai.base.utils.getCurrentPageMode
import com.dianping.horai.base.view.DefaultSecondScreenPresentation
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

abstract class BaseHoraiActivity : AppCompatActivity() {
    /**
     * Filled in onCreate. getPresentationDisplays reads it, so a call made before onCreate sees
     * null.
     */
    protected var displays: Array<Display>? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Requests passed to addAutoAbortRequest. Entries are only added, never removed, until
     * onDestroy aborts them.
     */
    private val requestList = ArrayList<MApiRequest<Any>>()
    private var defaultPresentation: DefaultSecondScreenPresentation?= null
    abstract fun pageName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.addActivity(this)
        val mode = getCurrentPageMode()
        // For example, TABLET_MODE_180 gives reverse landscape, and any mode not listed falls back
        // to portrait.
        requestedOrientation = when {
            mode == CommonConstants.TABLET_MODE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            mode == CommonConstants.TABLET_MODE_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            mode == CommonConstants.MOBILE_MODE_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        displays = DisplayUtils.getDisplays(this)
        // A null displays array counts as zero displays, so at least two real displays are needed.
        if (displays?.size?:0 >= 2 && AppContext.hasAgreePrivate) {//副屏展示
            setPresentationDisplay()
        }
    }

    /**
     * Reuses a presentation created earlier instead of building a second one, and calls show only
     * when it is not already showing, so repeated calls keep one presentation. Nothing happens
     * when getPresentationDisplays returns null.
     */
    fun setPresentationDisplay() {
        getPresentationDisplays()?.let { display ->
            defaultPresentation = if (defaultPresentation == null) {
                DefaultSecondScreenPresentation(this@BaseHoraiActivity, display)
            } else {
                defaultPresentation
            }

            defaultPresentation?.also {
                if(!it.isShowing) {
                    it.show()
                }
            }
        }

    }

    protected fun getPresentationDisplays(): Display?{
        return DisplayUtils.getPresentationDisplays(displays)
    }

    protected fun hideActionBar() {
        supportActionBar?.hide()
    }

    /**
     * Inflates a layout chosen by the caller. backBtn is looked up on the whole activity rather
     * than on the custom view, so with isBack true a missing backBtn throws a
     * NullPointerException.
     */
    protected fun initActionBar(resId: Int, isBack: Boolean = false) {
        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(resId)
            elevation = 0f
            val parent = customView?.parent
            if (parent is View) {
                // Zero padding on the parent lets the custom view reach the edges of the bar.
                parent.setPadding(0, 0, 0, 0)
            }
            if(isBack) {
                findViewById<TextView>(R.id.backBtn).setOnClickListener {
                    finish()
                }
            }
        }
    }

    /**
     * The safe calls make this do nothing when the action bar, the custom view or titleTextView is
     * missing.
     */
    protected fun setTitle(title:String) {
        supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView)?.text = title
    }

    protected fun initCenterActionBar(title: String) {
        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.actionbar_center_layout)
            customView?.findViewById<TextView>(R.id.titleTextView)?.run {
                text = title
            }
            elevation = 0f
            val parent = customView?.parent
            if (parent is View) {
                parent.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Here isBack defaults to true, unlike the overload that takes a layout resource id.
     */
    protected fun initActionBar(title: String, isBack: Boolean =true) {
        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.actionbar_common_layout)
            customView?.findViewById<TextView>(R.id.titleTextView)?.run {
                text = title
            }
            elevation = 0f
            val parent = customView?.parent
            if (parent is View) {
                parent.setPadding(0, 0, 0, 0)
            }
            if(isBack){
                findViewById<TextView>(R.id.backBtn).setOnClickListener {
                    finish()
                }
            }
        }
    }

    /**
     * Cancel falls back to onBackPressed when no handler is given. A missing save handler leaves
     * the save button doing nothing.
     */
    protected fun initOperateBar(title: String, saveClick: ((view: View) -> Unit)?=null , cancelClick: ((view: View) -> Unit)?=null) {
        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(R.layout.actionbar_operate_layout)
            customView?.findViewById<TextView>(R.id.titleTextView)?.run {
                text = title
            }
            elevation = 0f
            val parent = customView?.parent
            if (parent is View) {
                parent.setPadding(0, 0, 0, 0)
            }
            customView?.findViewById<TextView>(R.id.cancelBtn)?.let {
                it.setOnClickListener {view->
                    if(cancelClick == null) {
                        onBackPressed()
                    } else {
                        cancelClick.invoke(view)
                    }
                }
            }
            customView?.findViewById<TextView>(R.id.saveBtn)?.let {
                it.setOnClickListener{ view->
                    saveClick?.invoke(view)
                }
            }
        }
    }

    /**
     * A single dialog is created on first use and reused afterwards. A null title shows the
     * default loading text. The call is skipped while the activity is finishing, and show is
     * wrapped because it may throw.
     */
    fun showProgressDialog(title: String?) {
        if (isFinishing) {
            return
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setMessage(
            title ?: "载入中..."
        )
        try {
            if (progressDialog?.isShowing != true) {
                progressDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the dialog when the activity stops but keeps the instance, so a later
     * showProgressDialog reuses it.
     */
    override fun onStop() {
        super.onStop()
        if (progressDialog != null && progressDialog!!.isShowing) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Skipped once the activity is finishing, in which case onStop still dismisses a dialog that
     * is showing.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null && !isFinishing) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The presentation is dismissed before super.onDestroy runs. Queued requests are aborted only
     * when HoraiServiceManager.mMapiService is set. An exception from one abort is printed and the
     * loop carries on with the rest.
     */
    override fun onDestroy() {
        defaultPresentation?.dismiss()
        defaultPresentation = null
        super.onDestroy()
        ActivityUtils.removeActivity(this)
        if (HoraiServiceManager.mMapiService != null) {
            val service = HoraiServiceManager.mapiService()
            for (request in requestList) {
                if (service != null) {
                    try {
                        service.abort(request, null, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
        ProcessUtils.fixInputMethodManagerLeak(this)
    }

    override fun onResume() {
        // The page name is reset before super.onResume runs.
        if (!TextUtils.isEmpty(pageName())) {
            Statistics.resetPageName(AppUtil.generatePageInfoKey(this), pageName())
        }
        super.onResume()
    }

    /**
     * Null and anything that is not an MApiRequest are ignored. The unchecked cast lets a request
     * of any type parameter be stored.
     */
    fun addAutoAbortRequest(request: Any?) {
        if (request != null && request is MApiRequest<*>) {
            try {
                requestList.add(request as MApiRequest<Any>)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the transaction run after state has been saved, but the change
     * can be lost if the activity is restored. A null fragment returns before any transaction
     * starts.
     */
    protected fun addFragment(containerID: Int, fragment: Fragment?) {
        fragment ?: return
        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(containerID, fragment)
        ft.commitAllowingStateLoss()
    }

    protected fun hideFragment(fragment: Fragment?) {
        fragment ?: return
        val ft = this.supportFragmentManager.beginTransaction()
        ft.hide(fragment)
        ft.commitAllowingStateLoss()
    }

    protected fun showFragment(fragment: Fragment?) {
        fragment ?: return
        val ft = this.supportFragmentManager.beginTransaction()
        ft.show(fragment)
        ft.commitAllowingStateLoss()
    }
}
