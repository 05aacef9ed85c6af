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
        // Only the typed range start..end is filtered. Input without emoji is kept as typed (null,
        // so its spans stay); otherwise the filtered text replaces it, so an input made only of
        // emoji is dropped.
        String filtered = filterEmoji(source.subSequence(start, end));
        return filtered.length() == end - start ? null : filtered;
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
