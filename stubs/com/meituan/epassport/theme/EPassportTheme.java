// Stand-in for the older EPassport SDK's look of its login screens (colours, button art, logo, which tabs and inputs show), built by the app at install.
package com.meituan.epassport.theme;

import android.content.Context;

import com.meituan.epassport.R;

/**
 * Holds look settings that the constructor copies once from a Builder and that the getters only
 * read. In this stub the Builder can change only the theme colour and the button drawable, and its
 * Context constructor ignores the context. Every other setting therefore keeps its default:
 * ACCOUNT_MOBILE login, -1 for the logo and theme, the register text shown, and the other flags
 * off.
 */
public class EPassportTheme {
    public enum LoginType {
        ACCOUNT, MOBILE, ACCOUNT_MOBILE, MOBILE_ACCOUNT
    }

    private final int themeColor;
    private final int backButtonDrawable;
    private final int btnDrawable;
    private final int logoResId;
    private final LoginType loginType;
    private final int themeId;
    private final int keepPwdHintColor;
    private final boolean showTenant;
    private final boolean showKeepPwd;
    private final boolean showLoginWarningTxt;
    private final boolean showRegisterText;
    private final boolean showWaimaiSignUpTxt;
    private final boolean showRegionCode;

    public EPassportTheme(Builder builder) {
        themeColor = builder.themeColor;
        backButtonDrawable = builder.backButtonDrawable;
        btnDrawable = builder.buttonDrawable;
        logoResId = builder.logoResourceId;
        loginType = builder.loginType;
        themeId = builder.themeId;
        keepPwdHintColor = builder.keepPwdHintColor;
        showTenant = builder.showTenant;
        showKeepPwd = builder.showKeepPwd;
        showLoginWarningTxt = builder.showLoginWarningTxt;
        showRegisterText = builder.showRegisterText;
        showWaimaiSignUpTxt = builder.showWaimaiSignUpTxt;
        showRegionCode = builder.showRegionCode;
    }

    /** Colour resource of the theme. */
    public int getThemeColor() {
        return themeColor;
    }

    public int getBackButtonDrawable() {
        return backButtonDrawable;
    }

    public int getBtnDrawable() {
        return btnDrawable;
    }

    /** Logo drawable, or -1 for none. */
    public int getLogoResId() {
        return logoResId;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /** Activity theme, or -1 to keep the activity's own. */
    public int getThemeId() {
        return themeId;
    }

    public int getKeepPwdHintColor() {
        return keepPwdHintColor;
    }

    public boolean isShowTenant() {
        return showTenant;
    }

    public boolean isShowKeepPwd() {
        return showKeepPwd;
    }

    public boolean isShowLoginWarningTxt() {
        return showLoginWarningTxt;
    }

    public boolean isShowRegisterText() {
        return showRegisterText;
    }

    public boolean isShowWaimaiSignUpTxt() {
        return showWaimaiSignUpTxt;
    }

    /** Whether the calling-code choice is shown before the phone field. */
    public boolean isShowRegionCode() {
        return showRegionCode;
    }

    public static class Builder {
        private int themeColor = R.color.epassport_theme_color;
        private int backButtonDrawable = R.drawable.epassport_back;
        private int buttonDrawable = R.drawable.epassport_default_btn_bg;
        private int logoResourceId = -1;
        private LoginType loginType = LoginType.ACCOUNT_MOBILE;
        private int themeId = -1;
        private int keepPwdHintColor = R.color.epassport_login_tab_normal;
        private boolean showTenant;
        private boolean showKeepPwd;
        private boolean showLoginWarningTxt;
        private boolean showRegisterText = true;
        private boolean showWaimaiSignUpTxt;
        private boolean showRegionCode;

        public Builder() {
        }

        public Builder(Context context) {
        }

        public Builder themeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder buttonDrawable(int drawable) {
            buttonDrawable = drawable;
            return this;
        }

        public EPassportTheme build() {
            return new EPassportTheme(this);
        }
    }
}
