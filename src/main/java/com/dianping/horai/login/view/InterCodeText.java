/*
 * Phone country-code picker: a drop-down input filled from the country list in BizConstants. A tap
 * on the field itself or on its right-hand icon opens that list.
 */
package com.dianping.horai.login.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.ui.PopWindowInputText;

import java.util.Arrays;
import java.util.List;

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
        // Arrays.asList wraps the constant array as a fixed-size list backed by it.
        List<String> data = Arrays.asList(BizConstants.COUNTRY_ARRAY);
        attachDataSource(data);
        initListener();
        setOnRightCompoundDrawableListen(v -> showDropDownExternal());
    }


    private void initListener() {
        setOnClickListener(v -> showDropDownExternal());
    }
}
