package com.dianping.horai.fragment

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import com.dianping.horai.base.view.HoraiToastUtil

/**
 * The fragment's root view; the support library of this build has no Fragment.requireView.
 * Throws when the view is not created yet or already destroyed.
 */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

/**
 * Short toast; the app's own toast on an activity, the system toast on other contexts.
 */
fun shortToast(context: Context?, msg: String?) {
    when (context) {
        null -> return
        is Activity -> HoraiToastUtil.showShort(context, msg)
        else -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
