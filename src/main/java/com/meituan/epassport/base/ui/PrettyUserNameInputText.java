/*
 * A user-name field variant whose drop-down uses its own item layout and opens whenever the right
 * drawable is tapped, without the focus requirement of the base class.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;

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
        // The base init calls this during the superclass constructor, before this class's
        // constructor body runs.
        popupListWindowManager.initSelf(this,list, R.layout.epassport_poplist_item);
    }

    @Override
    protected void showDropDownInternal() {
        // Sends a drawable tap down the external path, so the list opens even when the field lacks
        // focus.
        showDropDownExternal();
    }

    protected  void showDropDownExternal(){
        if(!isDrawableVisibility() || isListEmpty()) {
            return;
        }
        popupListWindowManager.showListPopupWindow(true);
    }
}
