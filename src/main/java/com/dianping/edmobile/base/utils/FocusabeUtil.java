/*
 * Gives views a visible focus state for focus-based navigation, such as key or remote input. Each
 * method makes the view focusable, even in touch mode, and then swaps in the pressed-button
 * drawable when focus arrives and removes it when focus leaves. The TextView overload also
 * switches between the confirm and normal dialog text colors. A null view is ignored.
 */
package com.dianping.edmobile.base.utils;

import android.view.View;
import android.widget.TextView;

import com.dianping.edmobile.base.R;

public class FocusabeUtil {


    public static void setBtnFocusedBg(View btnView) {
        if (btnView == null) {
            return;
        }
        btnView.setFocusable(true);
        btnView.setFocusableInTouchMode(true);
        btnView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                btnView.setBackgroundDrawable(btnView.getContext().getResources().getDrawable(R.drawable.theme_button_bg_pressed));
            } else {
                // Setting null removes the background altogether rather than restoring an earlier
                // one.
                btnView.setBackgroundDrawable(null);
            }
        });
    }

    /**
     * Overload resolution picks this version for any argument whose static type is TextView or a
     * subclass such as Button.
     */
    public static void setBtnFocusedBg(TextView dialogTextLeftBtn) {
        if (dialogTextLeftBtn == null) {
            return;
        }
        dialogTextLeftBtn.setFocusable(true);
        dialogTextLeftBtn.setFocusableInTouchMode(true);
        dialogTextLeftBtn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialogTextLeftBtn.setBackgroundDrawable(dialogTextLeftBtn.getContext().getResources().getDrawable(R.drawable.theme_button_bg_pressed));
                dialogTextLeftBtn.setTextColor(dialogTextLeftBtn.getContext().getResources().getColor(R.color.dialogTextColorConfirm));
            } else {
                dialogTextLeftBtn.setBackgroundDrawable(null);
                dialogTextLeftBtn.setTextColor(dialogTextLeftBtn.getContext().getResources().getColor(R.color.dialogTextColor));
            }
        });
    }
}
