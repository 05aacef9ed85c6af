/*
 * A user-name field with its own list item layout. Its drop-down, whether requested internally or
 * externally, opens only when the right-hand drawable is visible and the history list has entries.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.R;

/**
 * Description : setting for material design small list assist style
 */
public class PrettyUserNameInputText extends UserNameInputText {

    public PrettyUserNameInputText(Context context) {
        super(context);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initPopWindowLayout() {
        // popupListWindowManager and list are inherited; only the item layout differs here.
        popupListWindowManager.initSelf(this, list, R.layout.epassport_poplist_item);
    }

    @Override
    protected void showDropDownInternal() {
         // Internal requests go through the same checks as external ones.
         showDropDownExternal();
    }

    @Override
    protected void showDropDownExternal() {
        if (isDrawableVisibility() && !isListEmpty()) {
            popupListWindowManager.showListPopupWindow(true);
        }
    }
}
