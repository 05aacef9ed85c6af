/*
 * Extends View.OnClickListener, so implementers must supply onClick, and shares six integer type
 * codes, 2 through 7, as compile-time constants in its companion object.
 */
package com.dianping.horai.view

import android.view.View

interface ITopBarViewInterface : View.OnClickListener {

    companion object {
        const val TYPE_RESET = 2
        const val TYPE_MESSAGE = 3
        const val TYPE_NETWORK = 4
        const val TYPE_TABLEINFO = 5
        const val TYPE_ORDER_REFRESH = 6
        const val TYPE_CONNECTION_OFF = 7
    }

}
