package com.meituan.epassport.base.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user typed, as the screens' rule texts state them.
 */
public class RegularUtils {
    /** 11 digits beginning with 1. */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");
    /** 8-20 characters with at least one digit and one letter (epassport_password_rule). */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[\\x21-\\x7e]{8,20}$");
    /** 4-20 digits, letters or underscores (epassport_username_rule). */
    private static final Pattern USERNAME = Pattern.compile("^\\w{4,20}$");

    public static boolean isMobileSimple(CharSequence input) {
        return matches(MOBILE_SIMPLE, input);
    }

    public static boolean isPassword(CharSequence input) {
        return matches(PASSWORD, input);
    }

    public static boolean isUsername(CharSequence input) {
        return matches(USERNAME, input);
    }

    private static boolean matches(Pattern pattern, CharSequence input) {
        return input != null && pattern.matcher(input).matches();
    }
}
