/*
 * A selectable card view that inflates its own layout and reads its title, description, tag and
 * initial selection from XML attributes. One selection flag drives its background, check box and
 * tag colors. Selection changes only through setCardSelected. A click does not toggle it; the
 * click only reports the card to the listener, so the caller decides which card becomes selected.
 */
package com.dianping.horai.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.dianping.horai.login.R

class LoginMethodCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var tagView: TextView
    private lateinit var checkIcon: CheckBox

    private var mIsSelected: Boolean = false

    // 点击回调
    private var onCardClickListener: ((LoginMethodCard) -> Unit)? = null

    /**
     * initViews must run after inflation and before the setters below, because the lateinit views
     * are bound only once the layout is attached to this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.login_method_card, this, true)
        initViews()

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginMethodCard)
        val title = typedArray.getString(R.styleable.LoginMethodCard_card_title) ?: ""
        val description = typedArray.getString(R.styleable.LoginMethodCard_card_description) ?: ""
        val tag = typedArray.getString(R.styleable.LoginMethodCard_card_tag) ?: ""
        mIsSelected = typedArray.getBoolean(R.styleable.LoginMethodCard_card_isSelected, false)
        // Any missing string attribute becomes empty, so an absent card_tag hides the tag view.
        typedArray.recycle()

        setTitle(title)
        setDescription(description)
        // This resolves to the String overload declared in this class, not View.setTag(Object), so
        // it sets the tag text rather than the view's tag object.
        setTag(tag)
        updateState()

        // The lambda reads onCardClickListener at click time, so a listener set after construction
        // still fires. If no listener is set, clicks do nothing.
        setOnClickListener { onCardClickListener?.invoke(this@LoginMethodCard) }
    }

    private fun initViews() {
        titleView = findViewById(R.id.card_title)
        descriptionView = findViewById(R.id.card_description)
        tagView = findViewById(R.id.card_tag)
        checkIcon = findViewById(R.id.card_check_icon)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDescription(description: String) {
        descriptionView.text = description
    }

    fun setTag(tag: String) {
        tagView.text = tag
        // Empty text uses GONE, so setTag("") removes the tag's space from the layout instead of
        // leaving it blank.
        tagView.visibility = if (tag.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setCardSelected(selected: Boolean) {
        mIsSelected = selected
        updateState()
    }

    fun isCardSelected(): Boolean = mIsSelected

    fun setOnCardClickListener(listener: (LoginMethodCard) -> Unit) {
        onCardClickListener = listener
    }

    /**
     * Both branches set every visual property, so nothing from the previous selection state
     * carries over, and repeated calls with the same flag give the same result.
     */
    private fun updateState() {
        if (mIsSelected) {
            // 选中状态
            setBackgroundResource(R.drawable.login_card_selected_bg)
            checkIcon.visibility = View.VISIBLE
            checkIcon.isChecked = true
            tagView.setBackgroundResource(R.drawable.login_card_tag_bg)
            tagView.setTextColor(ContextCompat.getColor(context, R.color.login_tag_selected_text))
        } else {
            // 未选中状态（始终显示勾选框）
            setBackgroundResource(R.drawable.login_card_unselected_bg)
            checkIcon.visibility = View.VISIBLE
            checkIcon.isChecked = false
            tagView.setBackgroundResource(R.drawable.login_card_tag_unselected_bg)
            tagView.setTextColor(ContextCompat.getColor(context, R.color.login_tag_unselected_text))
        }
    }
}
