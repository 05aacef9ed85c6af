/*
 * Wraps a ViewPager so that any exception thrown while handling a touch event is caught. The
 * wrapper logs the exception message together with the event's pointer count, then reports the
 * event as not consumed instead of propagating the exception.
 */
package com.dianping.horai.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

import com.dianping.horai.base.utils.errorLog

class HoraiQueueViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (e: Exception) {
            val errDesc = "ViewPager - onTouchEvent - Exception, message: ${e.message}, pointerCount: ${ev?.pointerCount}"
            errorLog("log_tag_exception_error", errDesc)
        }
        // Reached only after a caught exception. False tells the caller that the event went
        // unhandled.
        return false
    }
}
