/*
 * Builds state-driven drawables and text colors for views. Each method adds its state sets in a
 * fixed order, and StateListDrawable and ColorStateList pick the first entry whose states all
 * match. Earlier, more specific sets therefore win over later ones, and the empty set acts as the
 * fallback.
 */
package com.meituan.epassport.manage.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {

    /**
     * pressed：按下，focused：获得焦点了，normal：正常；资源id为-1时不设置drawable
     *
     * @param context
     * @param normalId
     * @param pressedId
     * @param focusedId
     * @param unableId
     * @return
     */
    public static StateListDrawable newDrawableSelector(Context context, int normalId,
                                                        int pressedId, int focusedId, int unableId) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable normal = normalId == -1 ? null : context.getResources().getDrawable(normalId);
        Drawable pressed = pressedId == -1 ? null : context.getResources().getDrawable(pressedId);
        Drawable focused = focusedId == -1 ? null : context.getResources().getDrawable(focusedId);
        Drawable unable = unableId == -1 ? null : context.getResources().getDrawable(unableId);
        // Order matters here: an enabled, pressed view gets pressed, an enabled and focused view
        // gets focused, and other enabled views get normal. The next two entries are reached only
        // by disabled views; for example, a disabled view in a focused window that is not itself
        // focused falls through to state_window_focused and shows unable.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        drawable.addState(new int[]{android.R.attr.state_window_focused}, unable);
        drawable.addState(new int[]{}, normal); // 默认
        return drawable;
    }

    public static ColorStateList newPwCircleTextSelector(int unActivated, int activated, int selected) {
        // Colors line up with states by index, not by parameter order: activated and selected
        // gives activated, selected alone gives selected, and anything else gives unActivated.
        int[] colors = new int[]{activated, selected, unActivated};

        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_activated, android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * 根据选中和激活状态, 选择相关drawable
     *
     * @param defaultDrawable  默认的drawable
     * @param presseDrawable   选中且激活时的drawable
     * @param selectedDrawable 选中时的drawable
     * @return SelectorDrawable
     */
    public static Drawable generatePressedSelector(Drawable defaultDrawable, Drawable presseDrawable,
                                                  Drawable selectedDrawable) {
        StateListDrawable selectorDrawable = new StateListDrawable();
        // A view that is selected but not activated skips this entry and shows selectedDrawable.
        selectorDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_activated},
                presseDrawable);
        selectorDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        selectorDrawable.addState(new int[]{}, defaultDrawable);
        return selectorDrawable;
    }

    public static Drawable selectColorSelector(int normal, int select) {
        StateListDrawable drawable = new StateListDrawable();
        // Despite the local names, the selected state shows the select color and every other state
        // shows the normal color.
        ColorDrawable normalDrawable = new ColorDrawable(select);
        ColorDrawable pressDrawable = new ColorDrawable(normal);

        drawable.addState(new int[]{android.R.attr.state_selected},
                normalDrawable);
        drawable.addState(new int[]{}, pressDrawable);
        return drawable;
    }
}
