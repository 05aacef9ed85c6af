/*
 * Carries the look-and-feel options for the passport screens: colors, drawable resource ids, the
 * login type, which optional buttons and texts are shown, and the privacy link texts for register
 * and login. Builder starts with defaults resolved from a Context's resources, and its fluent
 * setters override them. build passes the Builder to the constructor, which copies every value
 * across, and the resulting theme stays mutable through its own setters and add methods. The two
 * privacy maps are the Builder's own map objects, so the Builder and every theme built from it
 * share them.
 */
package com.meituan.epassport.base.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View.OnClickListener;

import com.meituan.epassport.base.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class EPassportTheme {

    /**
     * Drawable resource for the back button; defaults to R.drawable.epassport_back.
     */
    private int backButtonDrawableResId;

    /**
     * Holds a resolved color int, not a resource id; defaults to the epassport_login_tab_normal
     * color.
     */
    private int keepPwdHintColor;//保持登录态文字提示颜色

    /**
     * Resolved color int; defaults to the epassport_theme_color resource.
     */
    private int mThemeColor;

    /**
     * State-dependent color list; defaults to the epassport_sign_up_color_get_captcha resource.
     */
    private ColorStateList mSendSmsThemeColor;

    /**
     * Background drawable resource; defaults to R.drawable.epassport_default_btn_bg.
     */
    private int mBtnDrawableResId;

    /**
     * Defaults to LoginType.ACCOUNT_MOBILE.
     */
    private LoginType mLoginType;

    /**
     * Defaults to R.drawable.epassport_list_item_selected.
     */
    private int popupMenuSelectedIconResId;

    /**
     * Resolved color int; defaults to the epassport_white color.
     */
    private int mToolbarBackgroundColor;

    /**
     * Defaults to the constant Color.BLACK rather than a resource.
     */
    private int mToolbarTitleColor;

    /**
     * Defaults to true, as does showRegisterText.
     */
    private boolean isShowKeepPwd;//是否显示保持登录态

    private boolean showRegisterText;

    /**
     * Never set by the Builder constructor, so it is false unless showInactivePhoneBtn(true) is
     * called.
     */
    private boolean mShowInactivePhoneBtn;

    /**
     * Explicitly false by default.
     */
    private boolean mShowForgetPasswordBtn;

    /**
     * Defaults to R.drawable.epassport_signup_privacy_btn.
     */
    private int mCheckBoxDrawableResId;

    /**
     * Insertion-ordered map from link text to its click listener. The add methods only put entries
     * whose text is non-empty and whose listener is non-null. A repeated text replaces the earlier
     * listener but keeps its original position.
     */
    private Map<String, OnClickListener> mRegisterPrivacyText;
    /**
     * Stays 0 unless registerPrivacyTextColor is called, because the Builder constructor does not
     * assign it.
     */
    private int mRegisterPrivacyTextColor;
    /**
     * Defaults to "、".
     */
    private String mRegisterPrivacySeparatorText;

    /**
     * Follows the same rules as mRegisterPrivacyText: insertion order is kept, and empty text or a
     * null listener is skipped.
     */
    private Map<String, OnClickListener> mLoginPrivacyText;
    /**
     * Stays 0 unless set, like the register color.
     */
    private int mLoginPrivacyTextColor;
    private String mLoginPrivacySeparatorText;

    /**
     * Null unless customerTipText or setmCustomerTipText is called.
     */
    private String mCustomerTipText;

    /**
     * Copies each Builder value by assignment. The privacy maps and the ColorStateList are passed
     * as references, so later additions through the Builder's add methods also show up in this
     * theme.
     */
    public EPassportTheme(Builder builder) {
        this.mThemeColor = builder.themeColor;
        this.mSendSmsThemeColor = builder.sendSmsThemeColor;
        this.mBtnDrawableResId = builder.buttonDrawableResId;
        this.mLoginType = builder.loginType;
        this.backButtonDrawableResId = builder.backButtonDrawableResId;
        this.popupMenuSelectedIconResId = builder.popupMenuSelectedIconResId;
        this.keepPwdHintColor = builder.keepPwdHintColor;
        this.isShowKeepPwd = builder.showKeepPassword;
        this.mShowInactivePhoneBtn = builder.showInactivePhoneBtn;
        this.mShowForgetPasswordBtn = builder.showForgetPasswordBtn;
        this.mToolbarBackgroundColor = builder.toolbarBackgroundColor;
        this.mToolbarTitleColor = builder.toolbarTitleColor;
        this.showRegisterText = builder.showRegisterText;
        this.mCheckBoxDrawableResId = builder.checkBoxDrawableResId;
        this.mRegisterPrivacyText = builder.registerPrivacyText;
        this.mRegisterPrivacyTextColor = builder.registerPrivacyTextColor;
        this.mRegisterPrivacySeparatorText = builder.registerPrivacySeparatorText;
        this.mLoginPrivacyText = builder.loginPrivacyText;
        this.mLoginPrivacyTextColor = builder.loginPrivacyTextColor;
        this.mLoginPrivacySeparatorText = builder.loginPrivacySeparatorText;
        this.mCustomerTipText = builder.customerTipText;
    }

    public int getToolbarTitleColor() {
        return mToolbarTitleColor;
    }

    public int getToolbarBackgroundColor() {
        return mToolbarBackgroundColor;
    }

    public int getKeepPwdHintColor() {
        return keepPwdHintColor;
    }

    public boolean isShowKeepPwd() {
        return isShowKeepPwd;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public ColorStateList getSendSmsThemeColor() {
        return mSendSmsThemeColor;
    }

    public int getPopupMenuSelectedIconResId() {
        return popupMenuSelectedIconResId;
    }

    public int getBtnDrawableResId() {
        return mBtnDrawableResId;
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    public int getBackButtonDrawableResId() {
        return backButtonDrawableResId;
    }

    public int getCheckBoxDrawableResId() {
        return mCheckBoxDrawableResId;
    }

    public boolean isShowRegisterText() {
        return showRegisterText;
    }

    public boolean isShowInactivePhoneBtn() {
        return mShowInactivePhoneBtn;
    }

    public boolean isShowForgetPasswordBtn() {
        return mShowForgetPasswordBtn;
    }

    /**
     * Returns the live map, not a copy, so changes made through it reach the Builder and every
     * theme that shares it.
     */
    public Map<String, OnClickListener> getRegisterPrivacyText() {
        return mRegisterPrivacyText;
    }

    public int getRegisterPrivacyTextColor() {
        return mRegisterPrivacyTextColor;
    }

    public String getRegisterPrivacySeparatorText() {
        return mRegisterPrivacySeparatorText;
    }

    /**
     * Returns the same live login map that the Builder holds.
     */
    public Map<String, OnClickListener> getLoginPrivacyText() {
        return mLoginPrivacyText;
    }

    public int getLoginPrivacyTextColor() {
        return mLoginPrivacyTextColor;
    }

    public String getLoginPrivacySeparatorText() {
        return mLoginPrivacySeparatorText;
    }

    public String getmCustomerTipText() {
        return mCustomerTipText;
    }

    public void setThemeColor(int mThemeColor) {
        this.mThemeColor = mThemeColor;
    }

    public void setSendSmsThemeColor(ColorStateList mSendSmsThemeColor) {
        this.mSendSmsThemeColor = mSendSmsThemeColor;
    }

    public void setBtnDrawableResId(int mBtnDrawableResId) {
        this.mBtnDrawableResId = mBtnDrawableResId;
    }

    public void setLoginType(LoginType mLoginType) {
        this.mLoginType = mLoginType;
    }

    public void setShowKeepPwd(boolean isShowKeepPwd) {
        this.isShowKeepPwd = isShowKeepPwd;
    }

    public void setKeepPwdHintColor(int keepPwdHintColor) {
        this.keepPwdHintColor = keepPwdHintColor;
    }

    public void setShowInactivePhoneBtn(boolean mShowInactivePhoneBtn) {
        this.mShowInactivePhoneBtn = mShowInactivePhoneBtn;
    }

    public void setBackButtonDrawableResId(int backButtonDrawableResId) {
        this.backButtonDrawableResId = backButtonDrawableResId;
    }

    public void setShowForgetPasswordBtn(boolean mShowForgetPasswordBtn) {
        this.mShowForgetPasswordBtn = mShowForgetPasswordBtn;
    }

    public void setToolbarBackgroundColor(int mToolbarBackgroundColor) {
        this.mToolbarBackgroundColor = mToolbarBackgroundColor;
    }

    public void setToolbarTitleColor(int mToolbarTitleColor) {
        this.mToolbarTitleColor = mToolbarTitleColor;
    }

    public void setPopupMenuSelectedIconResId(int popupMenuSelectedIconResId) {
        this.popupMenuSelectedIconResId = popupMenuSelectedIconResId;
    }

    public void setShowRegisterText(boolean showRegisterText) {
        this.showRegisterText = showRegisterText;
    }

    public void setCheckBoxDrawableResId(int mCheckBoxDrawableResId) {
        this.mCheckBoxDrawableResId = mCheckBoxDrawableResId;
    }

    /**
     * Silently ignores an empty text or a null listener; writes into the map shared with the
     * Builder.
     */
    public void addRegisterPrivacyText(String mRegisterPrivacyText, OnClickListener mRegisterPrivacyLink) {
        if (!TextUtils.isEmpty(mRegisterPrivacyText) && mRegisterPrivacyLink != null) {
            this.mRegisterPrivacyText.put(mRegisterPrivacyText, mRegisterPrivacyLink);
        }
    }

    public void setRegisterPrivacyTextColor(int mRegisterPrivacyTextColor) {
        this.mRegisterPrivacyTextColor = mRegisterPrivacyTextColor;
    }

    public void setRegisterPrivacySeparatorText(String mRegisterPrivacySeparatorText) {
        this.mRegisterPrivacySeparatorText = mRegisterPrivacySeparatorText;
    }

    /**
     * Applies the same filtering as addRegisterPrivacyText, but to the login map.
     */
    public void addLoginPrivacyText(String mLoginPrivacyText, OnClickListener mLoginPrivacyLink) {
        if (!TextUtils.isEmpty(mLoginPrivacyText) && mLoginPrivacyLink != null) {
            this.mLoginPrivacyText.put(mLoginPrivacyText, mLoginPrivacyLink);
        }
    }

    public void setLoginPrivacyTextColor(int mLoginPrivacyTextColor) {
        this.mLoginPrivacyTextColor = mLoginPrivacyTextColor;
    }

    public void setLoginPrivacySeparatorText(String mLoginPrivacySeparatorText) {
        this.mLoginPrivacySeparatorText = mLoginPrivacySeparatorText;
    }

    public void setmCustomerTipText(String mCustomerTipText) {
        this.mCustomerTipText = mCustomerTipText;
    }


    /**
     * Fluent builder: each setter returns this so calls can be chained, and any value left unset
     * keeps the constructor default.
     */
    public static class Builder {

        private String loginPrivacySeparatorText;

        private String registerPrivacySeparatorText;

        private boolean showForgetPasswordBtn;

        private boolean showRegisterText;

        private int checkBoxDrawableResId;

        private boolean showInactivePhoneBtn;

        private int backButtonDrawableResId;

        private int keepPwdHintColor;//保持登录态文字提示颜色

        private int loginPrivacyTextColor;

        private int registerPrivacyTextColor;

        private int themeColor;

        private ColorStateList sendSmsThemeColor;

        private int buttonDrawableResId;

        private LoginType loginType;

        private int popupMenuSelectedIconResId;

        private boolean showKeepPassword;

        private int toolbarBackgroundColor;

        private int toolbarTitleColor;

        private Map<String, OnClickListener> registerPrivacyText = new LinkedHashMap<>();

        private Map<String, OnClickListener> loginPrivacyText = new LinkedHashMap<>();

        private String customerTipText;

        /**
         * Colors are resolved here through ContextCompat, which is why the Builder needs a
         * Context; the stored values are plain ints from then on.
         */
        public Builder(Context context) {
            themeColor = ContextCompat.getColor(context, R.color.epassport_theme_color);

            sendSmsThemeColor = ContextCompat.getColorStateList(context, R.color.epassport_sign_up_color_get_captcha);

            buttonDrawableResId = R.drawable.epassport_default_btn_bg;

            loginType = LoginType.ACCOUNT_MOBILE;

            backButtonDrawableResId = R.drawable.epassport_back;

            popupMenuSelectedIconResId = R.drawable.epassport_list_item_selected;

            keepPwdHintColor = ContextCompat.getColor(context, R.color.epassport_login_tab_normal);

            showKeepPassword = true;

            toolbarBackgroundColor = ContextCompat.getColor(context, R.color.epassport_white);

            // Unlike the other color defaults, this one is a constant rather than a resource.
            toolbarTitleColor = Color.BLACK;

            showRegisterText = true;

            // showInactivePhoneBtn is not assigned here, so it also starts false.
            showForgetPasswordBtn = false;

            checkBoxDrawableResId = R.drawable.epassport_signup_privacy_btn;

            // Both separators default to "、"; the two privacy text colors are not assigned here
            // and stay 0.
            registerPrivacySeparatorText = "、";

            loginPrivacySeparatorText = "、";
        }

        public Builder toolbarBackgroundColor(int toolbarBackgroundColor) {
            this.toolbarBackgroundColor = toolbarBackgroundColor;
            return this;
        }

        public Builder toolbarTitleColor(int toolbarTitleColor) {
            this.toolbarTitleColor = toolbarTitleColor;
            return this;
        }

        public Builder showKeepPassword(boolean showKeepPassword) {
            this.showKeepPassword = showKeepPassword;
            return this;
        }

        public Builder keepPwdHintColor(int keepPwdHintColor) {
            this.keepPwdHintColor = keepPwdHintColor;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder sendSmsThemeColor(ColorStateList sendSmsThemeColor) {
            this.sendSmsThemeColor = sendSmsThemeColor;
            return this;
        }

        public Builder buttonDrawable(int buttonDrawableResId) {
            this.buttonDrawableResId = buttonDrawableResId;
            return this;
        }

        public Builder loginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder popupMenuSelectedIcon(int popupMenuSelectedIconResId) {
            this.popupMenuSelectedIconResId = popupMenuSelectedIconResId;
            return this;
        }

        public Builder backButtonDrawable(int backButtonDrawableResId) {
            this.backButtonDrawableResId = backButtonDrawableResId;
            return this;
        }

        public Builder showRegisterInLogin(boolean showRegisterText) {
            this.showRegisterText = showRegisterText;
            return this;
        }

        public Builder checkBoxDrawable(int checkBoxDrawableResId) {
            this.checkBoxDrawableResId = checkBoxDrawableResId;
            return this;
        }

        public Builder showInactivePhoneBtn(boolean showInactivePhoneBtn) {
            this.showInactivePhoneBtn = showInactivePhoneBtn;
            return this;
        }

        public Builder showForgetPasswordBtn(boolean showForgetPasswordBtn) {
            this.showForgetPasswordBtn = showForgetPasswordBtn;
            return this;
        }

        /**
         * Entries with empty text or a null listener are dropped without error; a repeated text
         * overwrites the earlier listener but keeps its first position.
         */
        public Builder addRegisterPrivacyText(String text, OnClickListener link) {
            if (!TextUtils.isEmpty(text) && link != null) {
                this.registerPrivacyText.put(text, link);
            }
            return this;
        }

        public Builder registerPrivacyTextColor(int registerPrivacyTextColor) {
            this.registerPrivacyTextColor = registerPrivacyTextColor;
            return this;
        }

        public Builder registerPrivacySeparatorText(String registerPrivacySeparatorText) {
            this.registerPrivacySeparatorText = registerPrivacySeparatorText;
            return this;
        }

        /**
         * Applies the same filtering as addRegisterPrivacyText, but to the login map.
         */
        public Builder addLoginPrivacyText(String text, OnClickListener link) {
            if (!TextUtils.isEmpty(text) && link != null) {
                this.loginPrivacyText.put(text, link);
            }
            return this;
        }

        public Builder loginPrivacyTextColor(int loginPrivacyTextColor) {
            this.loginPrivacyTextColor = loginPrivacyTextColor;
            return this;
        }

        public Builder loginPrivacySeparatorText(String loginPrivacySeparatorText) {
            this.loginPrivacySeparatorText = loginPrivacySeparatorText;
            return this;
        }

        public Builder customerTipText(String customerTipText) {
            this.customerTipText = customerTipText;
            return this;
        }

        /**
         * Each call creates a new theme that shares this Builder's privacy maps, so themes built
         * from one Builder see each other's added privacy entries.
         */
        public EPassportTheme build() {
            return new EPassportTheme(this);
        }
    }
}
