/*
 * Sends the back key to an overridable onBackPressed, lets a backBtn in the layout finish the
 * activity, and holds one ProgressDialog that is dismissed when the view is destroyed.
 */
package com.dianping.horai.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.dianping.horai.R

open class BaseFragment: Fragment() {

    private var managerdDialog: Dialog? = null

    private var titleTextView: TextView? = null
    private var backBtn: TextView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view must be focusable and focused to receive key events, or the listener never sees
        // the back key.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // 监听到返回按钮点击事件
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only key-down is handled, so one press calls onBackPressed once, and its
                    // result decides whether the key is consumed.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        return onBackPressed()
                    }
                }
                return false
            }
        })

        backBtn = view?.findViewById(R.id.backBtn)
        backBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
    }

    /**
     * The default false leaves the back key to the activity, while subclasses return true to
     * consume it.
     */
    protected open fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroyView() {
        dismissProgressDialog()
        super.onDestroyView()
    }

    fun setTitle(title: String) {
        // The view is looked up again on every call, and nothing happens when there is no view or
        // no such id.
        titleTextView = view?.findViewById(R.id.titleTextView)
        titleTextView?.text = title
    }

    protected fun replaceFragmentWithAnim(resId: Int, fragment: BaseFragment) {
        fragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.layout_in, R.anim.layout_out)
            ?.replace(resId, fragment)
            ?.commit()
    }

    fun showProgressDialog(title: String?) {
        // Any earlier dialog is dismissed first so it is not left showing once the field is
        // replaced.
        dismissProgressDialog()

        managerdDialog = ProgressDialog(activity)
        managerdDialog?.setCanceledOnTouchOutside(false)
        (managerdDialog as ProgressDialog).setMessage(title ?: "载入中...")
        managerdDialog?.show()
    }

    fun dismissProgressDialog() {
        // The dialog is dismissed only while the fragment is added to an activity.
        if (managerdDialog != null && activity != null && isAdded) {
            managerdDialog?.dismiss()
        }
    }
}
