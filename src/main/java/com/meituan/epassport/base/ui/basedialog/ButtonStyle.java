/*
 * Int codes for the three dialog button colour styles: normal, highlight and custom.
 * ButtonStyleType lets lint flag any other int.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class ButtonStyle {

    /**
     * 默认文字颜色style
     */
    public static final int BUTTON_STYLE_NORMAL = 0;

    /**
     * 高亮颜色style
     */
    public static final int BUTTON_STYLE_HIGHLIGHT = 1;

    /**
     * 自定义颜色style
     */
    public static final int BUTTON_STYLE_CUSTOM = 2;

    /**
     * Source retention: the annotation exists only for compile-time checks and is gone at runtime.
     */
    @IntDef({BUTTON_STYLE_NORMAL, BUTTON_STYLE_HIGHLIGHT, BUTTON_STYLE_CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonStyleType {

    }

}
