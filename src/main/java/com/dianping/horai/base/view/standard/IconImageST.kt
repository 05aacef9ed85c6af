/*
 * A vertical LinearLayout that inflates its child layout into itself. It offers setters for the
 * icon image, the title text and the title color. All four constructors lead into init, which
 * finds the lateinit child views that every setter uses. When XML attributes are present, the
 * iconSrc and titleText values from the IconImageST styleable are applied during construction.
 */
package com.dianping.horai.base.view.standard

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.dianping.horai.base.R

class IconImageST: LinearLayout {
    private lateinit var iconImageView: ImageView
    private lateinit var titleTextView: TextView

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        orientation = LinearLayout.VERTICAL
        val inflater = LayoutInflater.from(context)
        // Passing attachToRoot as true adds the inflated views directly under this layout, so the
        // findViewById calls below resolve them.
        inflater.inflate(R.layout.view_icon_image_st, this, true)

        iconImageView = findViewById(R.id.icon_image_view)
        titleTextView = findViewById(R.id.title_text_view)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconImageST, defStyleAttr, defStyleRes)

            try {
                // A default of 0 means the attribute is absent, since 0 is never a valid resource
                // id. The image view then keeps whatever the layout gave it.
                val iconSrc = typedArray.getResourceId(R.styleable.IconImageST_iconSrc, 0)
                if (iconSrc != 0) {
                    setIcon(iconSrc)
                }

                val titleText = typedArray.getString(R.styleable.IconImageST_titleText)
                // A missing or empty titleText leaves the title as inflated.
                if (!titleText.isNullOrEmpty()) {
                    setTitle(titleText)
                }
            } finally {
                // TypedArray instances are pooled, so recycle runs in finally even if a setter
                // throws.
                typedArray.recycle()
            }
        }
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        iconImageView.setImageResource(iconResId)
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setTitleTextColor(color: Int) {
        titleTextView.setTextColor(color)
    }
}
