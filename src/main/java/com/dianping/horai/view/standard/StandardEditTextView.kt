/*
 * Styles an EditText in init with a screen-dependent text size, fixed padding, a default hint, and
 * a white rounded background with a gray border from createBorderDrawable. Because init runs after
 * the superclass constructor has read the XML attributes, these values replace any text size, hint
 * or colors given in XML. value reads the text trimmed, and clear empties it.
 */
package com.dianping.horai.view.standard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R

/**
 * Description: 公共输入框
 * 左右12dp内边距、灰色边框、白底、大屏加大字号
 */
@SuppressLint("AppCompatCustomView")
class StandardEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    init {
        // 1. 字号：大屏加大
        if (isBigScreen()) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        // 2. 行高（API 28 起支持）
        val lineHeight = context.resources.getDimension(R.dimen.dp_12).toInt()
        // setLineHeight exists only from API 28; on older versions the default line spacing stays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            setLineHeight(lineHeight)
        }
        // 3. 内边距：左右12dp，上下7dp
        val padding = context.resources.getDimension(R.dimen.dp_12).toInt()
        val paddingVertical = context.resources.getDimension(R.dimen.dp_7).toInt()
        setPadding(padding, paddingVertical, padding, paddingVertical)
        // 4. 提示文字与背景：灰色边框+白色底
        this.hint = "请输入"
        background = createBorderDrawable()
        // 5. 字体颜色：深灰字体+浅灰提示
        setTextColor(context.resources.getColor(R.color.text_deep_gray))
        setHintTextColor(context.resources.getColor(R.color.text_light_gray))
    }

    /**
     * 创建灰色边框+白色底Drawable
     */
    private fun createBorderDrawable(): GradientDrawable {
        // The border is 1dp on big screens and 0.5dp otherwise. Truncating to whole pixels turns
        // 0.5dp at density 3 (1.5px) into 1px.
        val borderWidth = if (isBigScreen()) R.dimen.dp_1 else R.dimen.dp_0_5
        val strokeWidth = context.resources.getDimension(borderWidth).toInt()
        val cornerRadius = context.resources.getDimension(R.dimen.dp_4)

        return GradientDrawable().apply {
            // 灰色边框
            setStroke(strokeWidth, 0xFFCCCCCC.toInt()) 
            // 圆角
            setCornerRadius(cornerRadius)
            // 白色底
            setColor(0xFFFFFFFF.toInt()) 
        }
    }

    /**
     * 输入框文本，读取时去除首尾空白
     */
    var value: String
        get() = text.toString().trim()
        set(text) = setText(text)

    /**
     * 清除输入框内容
     */
    fun clear() {
        // Empties the text, so the hint shows again.
        setText("")
    }
}
