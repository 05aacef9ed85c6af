/*
 * Builds a banner from an inflated layout holding an icon, a title, an action button and a close
 * button, and lets callers fill those views and attach click callbacks. Every constructor funnels
 * into init, which inflates the layout, looks up the child views and wires both buttons to forward
 * clicks to the stored callbacks. If init throws, the failure is only logged and the view fields
 * stay uninitialized. For that reason each setter checks isInitialized first and quietly does
 * nothing instead of throwing.
 */
package com.dianping.horai.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.utils.debugLog
import com.dianping.horai.common.R

class FeedbackBannerView : RelativeLayout {
    private val TAG = "FeedbackBannerView"
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var actionButton: TextView
    private lateinit var closeButton: ImageView

    
    // 点击回调
    private var onActionClickListener: (() -> Unit)? = null
    private var onCloseClickListener: (() -> Unit)? = null
    
    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }
    
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        try{
            val inflater = LayoutInflater.from(context)
            // Attaching to this makes the inflated views children of the banner, so the
            // findViewById calls below find them.
            inflater.inflate(R.layout.view_feedback_banner, this, true)

            iconView = findViewById(R.id.iv_feedback_icon)
            titleView = findViewById(R.id.tv_feedback_title)
            actionButton = findViewById(R.id.btn_feedback_action)
            closeButton = findViewById(R.id.iv_close)
            // A failing background is caught on its own so the click wiring below still runs.
            try{
                setBackgroundResource(R.drawable.bg_feedback_banner)
            }catch (e: Exception) {
                debugLog(TAG, "setBackgroundResource failed" + e.message)
            }
            
            // The lambda reads the field at click time, so a callback set later takes effect even
            // before any re-registration.
            actionButton.setOnClickListener { 
                onActionClickListener?.invoke()
            }
            
            closeButton.setOnClickListener { 
                onCloseClickListener?.invoke()
            }
        }catch(e: Exception) {
            debugLog(TAG, "初始化失败" +  e.message)
        }
    }

    fun setTitle(title: String) {
        if (this::titleView.isInitialized) {
            titleView.text = title
        }
    }
    
    fun setActionText(text: String) {
        if (this::actionButton.isInitialized) {
            actionButton.text = text
        }
    }
    
    fun setIcon(resId: Int) {
        if (this::iconView.isInitialized) {
            iconView.setImageResource(resId)
        }
    }
    
    fun setOnActionClickListener(listener: () -> Unit) {
        onActionClickListener = listener
        if (this::actionButton.isInitialized) {
            // Replaces the handler from init with one that does the same thing, since the callback
            // field is read at click time either way.
            actionButton.setOnClickListener { onActionClickListener?.invoke() }
        }
    }
    
    fun setOnCloseClickListener(listener: () -> Unit) {
        onCloseClickListener = listener
        if (this::closeButton.isInitialized) {
            closeButton.setOnClickListener { onCloseClickListener?.invoke() }
        }
    }
}
