/*
 * Declares an empty `FrameLayout` that has no views or behaviour of its own.
 */
package com.dianping.horai.login

import android.content.Context
import android.widget.FrameLayout

class HoraiEPLoginView(context: Context) : FrameLayout(context) {

}
