/*
 * An input that offers the BizConstants country list as a pop-up list. A tap on the field itself
 * or on its right-hand drawable opens the same drop-down.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.base.ui.BasicInputText;
import com.meituan.epassport.base.ui.PopWindowInputText;

import java.util.Arrays;

public class InterCodeText extends PopWindowInputText {
    public InterCodeText(Context context) {
        super(context);
    }

    public InterCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCodeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // The country array becomes the pop-up's data once, during setup, and is not reloaded
        // before showing.
        attachDataSource(Arrays.asList(BizConstants.COUNTRY_ARRAY));
        initListener();
        // The right-hand drawable gets its own listener, so a tap on the icon also opens the list.
        setOnRightCompoundDrawableListen(new BasicInputText.OnRightCompoundDrawableListen() {
            @Override
            public void onClick(View view) {
                InterCodeText.this.showDropDownExternal();
            }
        });
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InterCodeText.this.showDropDownExternal();
            }
        });
    }
}
