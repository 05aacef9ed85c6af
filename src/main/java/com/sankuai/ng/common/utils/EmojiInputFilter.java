package com.sankuai.ng.common.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.commonutils.StringUtils;

/**
 * 过滤输入中的emoji
 *
 */
public class EmojiInputFilter implements InputFilter {

    private static String TAG = "EmojiInputFilter";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The filtered source is returned as the replacement, so an input made only of emoji is
        // dropped.
        return filterEmoji(source);
    }


    /**
     * filter emoji text
     *
     * @param source
     * @return
     */
    public static String filterEmoji(CharSequence source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < source.length(); i++) {
                // Checks one UTF-16 char at a time, so each half of a surrogate pair is tested on
                // its own.
                char codePoint = source.charAt(i);
                if (!StringUtils.isEmojiCharacter(codePoint)) { // 不是不支持的 emoji
                    sb.append(codePoint);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            LogHelper.m(TAG, "[filterEmoji]", e);
            return "";
        }
    }

}
