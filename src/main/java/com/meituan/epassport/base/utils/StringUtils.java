/*
 * Null-safe checks over one or more CharSequences, string resource lookup that falls back to the
 * SDK context, and grouping of phone digits with spaces. For a null or zero-length argument array,
 * the isAll* checks return false while isEmpty and isBlank return true.
 */
package com.meituan.epassport.base.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * True only if every argument is null or empty; ("", null) gives true, ("", "a") gives false.
     */
    public static boolean isAllEmpty(CharSequence... charSequences) {
        if (charSequences == null || charSequences.length == 0) {
            return false;
        }
        for (CharSequence charSequence : charSequences) {
            if (!TextUtils.isEmpty(charSequence)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllNotEmpty(CharSequence... charSequences) {
        if (charSequences == null || charSequences.length == 0) {
            return false;
        }
        for (CharSequence charSequence : charSequences) {
            if (TextUtils.isEmpty(charSequence)) {
                return false;
            }
        }
        return true;
    }

    public static String getString(Context context, @StringRes int idRes) {
        // Falls back to the SDK context when context is null.
        return (context == null ? EPassportSdkManager.getContext() : context).getString(idRes);
    }

    public static String getString(@StringRes int idRes) {
        return EPassportSdkManager.getContext().getString(idRes);
    }

    /**
     * True if any argument is null or empty, so isNotEmpty means all are non-empty; ("a", "")
     * gives true.
     */
    public static boolean isEmpty(CharSequence... charSequences) {
        if (charSequences == null || charSequences.length == 0) {
            return true;
        }
        for (CharSequence charSequence : charSequences) {
            if (TextUtils.isEmpty(charSequence)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(CharSequence... charSequences) {
        return !isEmpty(charSequences);
    }

    /**
     *  空字符或空格字符
     */
    public static boolean isBlank(CharSequence... charSequences) {
        if (charSequences == null || charSequences.length == 0) {
            return true;
        }
        for (CharSequence charSequence : charSequences) {
            // Blank also covers text made only of characters up to ' ', such as spaces, tabs and
            // control characters.
            if (TextUtils.isEmpty(charSequence) || TextUtils.isEmpty(trim(charSequence))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotBlank(CharSequence... charSequences) {
        return !isBlank(charSequences);
    }

    public static CharSequence trim(CharSequence charSequence){
        // Strips leading and trailing characters up to ' ', like String.trim. It returns the same
        // instance when nothing is removed and throws on null input.
        int len = charSequence.length();
        int st = 0;
        while ((st < len) && (charSequence.charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (charSequence.charAt(len - 1) <= ' ')) {
            len--;
        }
        return ((st > 0) || (len < charSequence.length())) ? charSequence.subSequence(st, len) : charSequence;
    }

    public static final Pattern BLANK_PATTERN = Pattern.compile("\\s+");
    /**
     * Removes all whitespace, then groups the rest as 3, 4, 4 and the remainder. For example,
     * "12345" becomes "123 45", "12345678901" becomes "123 4567 8901", and "1234567890123" becomes
     * "123 4567 8901 23".
     */
    public static String formatPhoneCode(String text) {
        if (StringUtils.isBlank(text)) {
            return "";
        }
        String input = trimCode(text);
        if (input.length() <= 3) {
            return input;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(input.substring(0, 3)).append(" ");
        if (input.length() <= 7) {
            return builder.append(input.substring(3)).toString();
        }
        builder.append(input.substring(3, 7)).append(" ");
        if (input.length() <= 11) {
            return builder.append(input.substring(7)).toString();
        }
        return builder.append(input.substring(7, 11)).append(" ").append(input.substring(11)).toString();
    }

    public static String trimCode(String code) {
        if (code != null) {
            return BLANK_PATTERN.matcher(code).replaceAll("");
        } else {
            return "";
        }
    }
}
