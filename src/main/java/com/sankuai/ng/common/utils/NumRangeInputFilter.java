/*
 * Keeps an EditText's text a plain decimal within a range and with a set number of fraction
 * digits. filter builds the text the edit would produce and checks it step by step. It rejects an
 * edit by returning the replaced slice of dest, which leaves the field unchanged, and accepts it
 * by returning source.
 */
package com.sankuai.ng.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.sankuai.ng.commonutils.NumberUtils;

/**
 * Decimal point input filtering
 * 带有范围的小数过滤器
 * example :
 *  etText.setFilters(new InputFilter[] {new NumRangeInputFilter(0, 1000, 2)});
 */
public class NumRangeInputFilter implements InputFilter {


    private static final String REGEX = "([0-9]|\\.)*";
    private static final String POINTER = ".";
    private static final String ZERO_ZERO = "00";

    /**
     * These defaults are replaced by either constructor.
     */
    private double maxValue = 10;
    private int minValue;
    private int pointerLength = 2;

    /**
     * maxValue is inclusive; minValue is checked only for text that contains a decimal point.
     */
    public NumRangeInputFilter(int minValue, double maxValue, int pointerLength) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.pointerLength = pointerLength;
    }

    public NumRangeInputFilter(int minValue, int maxValue, int pointerLength) {
        this(minValue, (double) maxValue, pointerLength);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        String content = source.toString();
        String text = dest.toString();
        if (TextUtils.isEmpty(content) && text.length() == 1) {//可以删除
            // When an edit empties a one-character field, for example deleting its last digit,
            // minValue's digits are inserted instead, so with minValue 0 the field shows "0"
            // rather than going blank.
            return "" + minValue;
        }

        // Text after the edit: dest before dstart, then the inserted slice, then dest after dend.
        // Example: dest "12.3", cursor at 4, typed "4" gives "12.34".
        String newValue = text.substring(0, dstart) + content.substring(start, end) + text.substring(dend, dest.length());
        //数字以及小数点才能输入,且是合法小数
        if (!newValue.matches(REGEX)) {
            // Putting the replaced text back cancels the edit.
            return dest.subSequence(dstart, dend);
        }
        //不能小数点开头，也不能2个小数点
        if (newValue.contains(POINTER)) {
            if (newValue.startsWith(POINTER)) {
                return dest.subSequence(dstart, dend);
            }
            if (newValue.indexOf(POINTER) != newValue.lastIndexOf(POINTER)) {
                return dest.subSequence(dstart, dend);
            }
        }
        //范围要求,玩命解析double
        double value = NumberUtils.parseDouble(newValue, 0.00);
        // Example with maxValue 1000: "1000" is accepted, "1000.5" is rejected.
        if (value > maxValue) {
            return dest.subSequence(dstart, dend);
        }
        // A whole-number prefix below minValue may still grow into range as more digits are typed.
        if (value < minValue && newValue.contains(POINTER)) {
            return dest.subSequence(dstart, dend);
        }

        if (newValue.contains(POINTER)) {
            //小数位数只能输入pointerLength位
            if (!newValue.endsWith(POINTER)) {
                String[] ds = newValue.split("\\" + POINTER);
                // With pointerLength 2, "3.14" passes and "3.141" is rejected; "3." passes because
                // a trailing point skips this check.
                if (ds[1].length() > pointerLength) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (newValue.startsWith(POINTER)) {
                return dest.subSequence(dstart, dend);
            } else if (newValue.startsWith(ZERO_ZERO)) {
                return dest.subSequence(dstart, dend);
            }
        }
        return source;
    }

}
