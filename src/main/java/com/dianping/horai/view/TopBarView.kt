/*
 * Shows a one-line scrolling banner message with a close area and reports taps on either part
 * through the nested OnClickListener. setMessage sets the text and a type, and the type decides
 * whether the close area is visible. show and hide switch visibility. The overloads that take a
 * state skip showing when that state equals the last one recorded, and hide also resets type to 0.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.common.R

class TopBarView : RelativeLayout, View.OnClickListener {

    constructor(context: Context?) : super(context) {
        initd(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initd(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initd(context)
    }

    private fun initd(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_top_banner_layout, this)
        findViewById<RelativeLayout>(R.id.closeView)?.setOnClickListener(this)
        findViewById<TextView>(R.id.messageView)?.setOnClickListener(this)
    }

    /**
     * Holds the last state passed to show(state) or hide(state). It starts as null, so show(null)
     * before any other call returns without showing.
     */
    private var currentState: Boolean? = null

    fun setMessage(message: String?, t: Int) {
        findViewById<TextView>(R.id.messageView)?.text = message
        type = t

        if (type == TYPE_TABLEINFO) {
            findViewById<RelativeLayout>(R.id.closeView)?.visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.closeView)?.visibility = View.VISIBLE
        }
    }

    var type: Int = 0
        private set

    interface OnClickListener {
        fun onClose(view: View)

        fun onMessageClick(view: View)
    }

    private var listener: OnClickListener? = null

    /**
     * A TextView needs to be single-line and selected to scroll as a marquee; it is also made
     * focusable here.
     */
    fun show() {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.messageView)?.ellipsize = TextUtils.TruncateAt.MARQUEE
        findViewById<TextView>(R.id.messageView)?.isSingleLine = true
        findViewById<TextView>(R.id.messageView)?.isSelected = true
        findViewById<TextView>(R.id.messageView)?.isFocusable = true
        findViewById<TextView>(R.id.messageView)?.isFocusableInTouchMode = true
    }

    fun show(state: Boolean?) {
        // hide() keeps the recorded state, so a later show with that same state returns here and
        // the banner stays hidden.
        if(currentState == state){
            return
        }
        currentState = state
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.messageView)?.ellipsize = TextUtils.TruncateAt.MARQUEE
        findViewById<TextView>(R.id.messageView)?.isSingleLine = true
        findViewById<TextView>(R.id.messageView)?.isSelected = true
        findViewById<TextView>(R.id.messageView)?.isFocusable = true
        findViewById<TextView>(R.id.messageView)?.isFocusableInTouchMode = true
    }

    fun hide(state: Boolean?) {
        currentState = state
        visibility = View.GONE
        // Resetting type keeps a hidden banner from holding on to the last message's type.
        type = 0
    }

    fun hide(){
        hide(currentState)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.closeView) {
            // A close tap hides the banner directly; unlike hide, it leaves type and currentState
            // unchanged.
            visibility = View.GONE
            listener?.onClose(v)
        } else if (v.id == R.id.messageView) {
            listener?.onMessageClick(v)
        }
    }

    /**
     * The parameter's nested interface type makes this an overload of View.setOnClickListener
     * rather than the click listener of the whole view.
     */
    fun setOnClickListener(l: TopBarView.OnClickListener?) {
        listener = l
    }

    /**
     * Only TYPE_TABLEINFO changes behaviour in this class, by hiding the close area in setMessage.
     */
    companion object {
        const val TYPE_RESET = 2
        const val TYPE_MESSAGE = 3
        const val TYPE_NETWORK = 4
        const val TYPE_TABLEINFO = 5
    }
}
