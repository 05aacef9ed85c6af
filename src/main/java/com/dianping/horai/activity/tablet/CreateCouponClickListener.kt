/*
 * Posts the string "event_create_coupon" on the default EventBus when clicked, but only if viewId
 * is R.id.createCouponBtn.
 */
package com.dianping.horai.activity.tablet

import android.view.View
import com.dianping.horai.R
import org.greenrobot.eventbus.EventBus

internal class CreateCouponClickListener(private val viewId: Int): View.OnClickListener {
    override fun onClick(it: View?) {
        if (viewId == R.id.createCouponBtn) {
            EventBus.getDefault().post("event_create_coupon")
        }
    }
}
