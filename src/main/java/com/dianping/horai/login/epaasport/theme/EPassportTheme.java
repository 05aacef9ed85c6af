/*
 * Describes how the login screen looks and behaves. It holds resource ids for colours, drawables,
 * text and style, a login mode, visibility flags and click listeners. A nested Builder holds a
 * default for each setting, and build() passes the builder to the constructor, which copies every
 * builder value into the theme. After building, only the sign-up text, keep-password and tenant
 * flags have setters. A change to one of these is seen by every holder of the same instance.
 */
package com.dianping.horai.login.epaasport.theme;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;

import com.dianping.horai.login.R;

/**
 * Description：各个业务的一些主题信息
 */
@Deprecated
public class EPassportTheme {
    /**
     * 主题颜色，是input下划线，和登录确定按钮的背景
     */
    private int mThemeColor;
    /**
     * 返回按钮的图标
     */
    private int backButtonDrawable;
    /**
     * 登录按钮背景drawable
     */
    private int mBtnDrawable;
    /**
     * logo图标資源ID
     */
    private int mLogoResId;
    /**
     * 登录类型 0 账号密码，1 手机，2(default) 2个同时存在
     */
    private LoginType mLoginType;
    /**
     * 是否显示多租户View
     */
    private boolean showTenant = false;
    /**
     * 是否显示区号
     */
    private boolean showRegionCode;
    /**
     * 银行右上角按钮
     */
    private int loginRightTopTxt;
    /**
     * popup menu选中的icon
     */
    private int popupMenuSelectedIcon;
    /**
     * 页面主题
     */
    private int themeId;
    /**
     * 是否设置登录底部的提示文字
     */
    private boolean showLoginWarningTxt;
    /**
     * 忘记密码的文字
     */
    private String findPwdText;
    /**
     * 忘记密码点击事件
     */
    private View.OnClickListener findPwdTvClickListener;
    /**
     * 背景颜色
     */
    private int backgroundColor = -1;
    /**
     * 注册按钮，是否显示
     */
    private boolean showRegisterText = true;
    /**
     * 是否显示登录页面忘记密码边上注册文案
     */
    private boolean showWaimaiSignUpTxt;
    /**
     * 右上角点击
     */
    private View.OnClickListener toolbarRightClickListener;
    /**
     * Has no Builder counterpart, so it is false in every freshly built theme until setShowKeepPwd
     * is called.
     */
    private boolean isShowKeepPwd;
    /**
     * 复选框选中/未选中的图片id，样式适配
     */
    @DrawableRes
    private int mCheckedDrawableResId;
    /**
     * Pairs with mCheckedDrawableResId as the unchecked checkbox image, copied from the builder.
     */
    @DrawableRes
    private int mUncheckedDrawableResId;
    /**
     * 保持登录文字 的颜色
     */
    private int keepPwdHintColor;
    /**
     * 顶部helpCenter 背景颜色
     */
    private int mToolbarBackgroundColor;
    /**
     * 顶部helpCenter 字体颜色
     */
    private int mToolbarTitleColor;
    /**
     * 数据库是否已经打开
     */
    private boolean mDatabaseOpened = false;

    /**
     * Copies each builder value one by one, so any builder setter left uncalled leaves its default
     * in place; for example loginType becomes ACCOUNT_MOBILE and backgroundColor becomes -1.
     * isShowKeepPwd is not copied because the builder has no such field. Calling this directly
     * with a Builder gives the same result as Builder.build().
     */
    public EPassportTheme(Builder builder) {
        mThemeColor = builder.themeColor;
        mBtnDrawable = builder.buttonDrawable;
        mLogoResId = builder.logoResourceId;
        mLoginType = builder.loginType;
        showRegionCode = builder.showRegionCode;
        loginRightTopTxt = builder.loginRightTopTxt;
        backButtonDrawable = builder.backButtonDrawable;
        popupMenuSelectedIcon = builder.popupMenuSelectedIcon;
        toolbarRightClickListener = builder.toolbarRightClickListener;
        themeId = builder.themeId;
        showLoginWarningTxt = builder.showLoginWarningTxt;
        findPwdText = builder.findPwdText;
        findPwdTvClickListener = builder.findPwdTvClickListener;
        backgroundColor = builder.backgroundColor;
        mUncheckedDrawableResId = builder.uncheckedDrawableResId;
        mCheckedDrawableResId = builder.checkedDrawableResId;
        keepPwdHintColor = builder.keepPwdHintColor;
        mToolbarBackgroundColor = builder.toolbarBackgroundColor;
        mToolbarTitleColor = builder.toolbarTitleColor;
        showWaimaiSignUpTxt = builder.showWaimaiSignUpTxt;
        mDatabaseOpened = builder.mDatabaseOpened;
        showRegisterText = builder.showRegisterText;
        showTenant= builder.showTenant;
    }

    /**
     * Set only through Builder.databaseOpened; the theme offers no setter for it.
     */
    public boolean isDatabaseOpened() {
        return mDatabaseOpened;
    }

    public boolean isShowWaimaiSignUpTxt() {
        return showWaimaiSignUpTxt;
    }

    /**
     * One of three flags that can change after build; every reader of this instance sees the new
     * value.
     */
    public void setShowWaimaiSignUpTxt(boolean showWaimaiSignUpTxt) {
        this.showWaimaiSignUpTxt = showWaimaiSignUpTxt;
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

    public int getCheckedDrawableResId() {
        return mCheckedDrawableResId;
    }

    public int getUncheckedDrawableResId() {
        return mUncheckedDrawableResId;
    }

    /**
     * False unless setShowKeepPwd was called, since the constructor never assigns it.
     */
    public boolean isShowKeepPwd() {
        return isShowKeepPwd;
    }

    public void setShowKeepPwd(boolean showKeepPwd) {
        this.isShowKeepPwd = showKeepPwd;
    }

    /**
     * Returns -1 when the builder's backgroundColor setter was not called.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isShowTenant() {
        return showTenant;
    }

    /**
     * Overrides the value copied from Builder.showTenant.
     */
    public void setShowTenant(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public boolean isShowLoginWarningTxt() {
        return showLoginWarningTxt;
    }

    public boolean isShowRegionCode() {
        return showRegionCode;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public int getPopupMenuSelectedIcon() {
        return popupMenuSelectedIcon;
    }

    public int getBtnDrawable() {
        return mBtnDrawable;
    }

    /**
     * Returns -1 unless Builder.logoResId was called.
     */
    public int getLogoResId() {
        return mLogoResId;
    }

    /**
     * Defaults to ACCOUNT_MOBILE; the builder stores whatever it is given, including null.
     */
    public LoginType getLoginType() {
        return mLoginType;
    }

    /**
     * Returns -1 unless Builder.loginRightTopTxt supplied a string resource.
     */
    public int getLoginRightTopTxt() {
        return loginRightTopTxt;
    }

    public int getBackButtonDrawable() {
        return backButtonDrawable;
    }

    /**
     * Returns -1 unless Builder.themeId supplied a style resource.
     */
    public int getThemeId() {
        return themeId;
    }

    /**
     * Set through Builder.showRegisterInLogin and true by default.
     */
    public boolean isShowRegisterText() {
        return showRegisterText;
    }

    /**
     * Null unless Builder.findPwdText was called.
     */
    public String getFindPwdText() {
        return findPwdText;
    }

    /**
     * Null unless Builder.findPwdTvClickListener was called; the listener object itself is held,
     * not a copy.
     */
    public View.OnClickListener getFindPwdTvClickListener() {
        return findPwdTvClickListener;
    }

    /**
     * Null unless Builder.toolbarRightClickListener was called.
     */
    public View.OnClickListener getToolbarRightClickListener() {
        return toolbarRightClickListener;
    }

    /**
     * The four login modes a theme can carry; a built theme uses ACCOUNT_MOBILE unless the builder
     * is told otherwise.
     */
    public enum LoginType {
        ACCOUNT,//账号密码
        MOBILE,//手机登录
        ACCOUNT_MOBILE,//账号密码登录切换到手机
        MOBILE_ACCOUNT,//手机登录切换到账号密码
    }

    /**
     * Collects settings through chained setters that each return this, and starts every field at a
     * default. The builder is not reset by build(), so building again gives a new theme with the
     * same current values.
     */
    public static class Builder {
        /**
         * 主题颜色，是input下划线，和登录确定按钮的背景
         */
        private int themeColor = R.color.epassport_theme_color;
        /**
         * 返回按钮的图标
         */
        private int backButtonDrawable = R.drawable.epassport_back;
        /**
         * 登录按钮背景drawable
         */
        private int buttonDrawable = R.drawable.epassport_default_btn_bg;
        /**
         * logo图标資源ID
         */
        private int logoResourceId = -1;
        /**
         * 登录类型
         */
        private LoginType loginType = LoginType.ACCOUNT_MOBILE;
        /**
         * 是否显示多租户View
         */
        private boolean showTenant = false;
        /**
         * 是否显示区号
         */
        private boolean showRegionCode = false;
        /**
         * 银行右上角按钮
         */
        private int loginRightTopTxt = -1;
        /**
         * popup menu选中的icon
         */
        private int popupMenuSelectedIcon = R.drawable.epassport_list_item_selected;
        /**
         * 是否设置登录底部的提示文字
         */
        private boolean showLoginWarningTxt = true;
        /**
         * 注册按钮，是否显示
         */
        private boolean showRegisterText = true;
        /**
         * 是否显示登录页面忘记密码边上注册文案
         */
        private boolean showWaimaiSignUpTxt = false;
        /**
         * 忘记密码的文字
         */
        private String findPwdText;
        /**
         * 页面主题
         */
        private int themeId = -1;
        /**
         * 右上角点击
         */
        private View.OnClickListener toolbarRightClickListener;
        /**
         * Null by default, so the theme's find-password listener stays null unless this is set.
         */
        private View.OnClickListener findPwdTvClickListener;
        /**
         * 页面主题背景颜色
         */
        private int backgroundColor = -1;
        /**
         * 复选框选中/未选中的样式，样式适配
         */
        private int checkedDrawableResId = R.color.epassport_checked;
        /**
         * Default unchecked checkbox image, passed on as mUncheckedDrawableResId.
         */
        private int uncheckedDrawableResId = R.color.epassport_unchecked;
        /**
         * 保持登录文字 的颜色
         */
        private int keepPwdHintColor = R.color.epassport_login_tab_normal;
        /**
         * 顶部helpCenter 背景颜色
         */
        private int toolbarBackgroundColor = R.color.epassport_white;

        /**
         * 顶部helpCenter 字体颜色
         */
        private int toolbarTitleColor = 0;

        /**
         * 数据库是否已经打开
         */
        private boolean mDatabaseOpened = false;

        /**
         * Stores a colour resource id; the theme returns it unchanged from
         * getToolbarBackgroundColor.
         */
        public Builder toolbarBackgroundColor(@ColorRes int color) {
            this.toolbarBackgroundColor = color;
            return this;
        }

        /**
         * The default is 0 rather than a resource id, so 0 reaches getToolbarTitleColor unless
         * this is called.
         */
        public Builder toolbarTitleColor(@ColorRes int color) {
            this.toolbarTitleColor = color;
            return this;
        }

        /**
         * Replaces the -1 default that getBackgroundColor would otherwise return.
         */
        public Builder backgroundColor(@ColorRes int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder keepPwdHintColor(@ColorRes int color) {
            this.keepPwdHintColor = color;
            return this;
        }

        public Builder themeColor(@ColorRes int color) {
            this.themeColor = color;
            return this;
        }

        /**
         * Defaults to true, so the warning text flag is on unless this passes false.
         */
        public Builder showLoginWarningTxt(boolean showLoginWarningTxt) {
            this.showLoginWarningTxt = showLoginWarningTxt;
            return this;
        }

        /**
         * The theme can also change this later through setShowWaimaiSignUpTxt.
         */
        public Builder showWaimaiSignUpTxt(boolean isShowWaimaiSignUpTxt) {
            this.showWaimaiSignUpTxt = isShowWaimaiSignUpTxt;
            return this;
        }

        public Builder buttonDrawable(@DrawableRes int drawable) {
            this.buttonDrawable = drawable;
            return this;
        }

        /**
         * Replaces the -1 default returned by getLogoResId.
         */
        public Builder logoResId(@DrawableRes int resId) {
            this.logoResourceId = resId;
            return this;
        }

        /**
         * Stored as given, with no null check.
         */
        public Builder loginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder showRegionCode(boolean needShowRegionCode) {
            this.showRegionCode = needShowRegionCode;
            return this;
        }

        public Builder showTenant(boolean showTenant) {
            this.showTenant = showTenant;
            return this;
        }

        /**
         * Replaces the -1 default returned by getLoginRightTopTxt.
         */
        public Builder loginRightTopTxt(@StringRes int loginRightTopTxt) {
            this.loginRightTopTxt = loginRightTopTxt;
            return this;
        }

        public Builder popupMenuSelectedIcon(@DrawableRes int iconResId) {
            this.popupMenuSelectedIcon = iconResId;
            return this;
        }

        /**
         * Replaces the -1 default returned by getThemeId.
         */
        public Builder themeId(@StyleRes int themeId) {
            this.themeId = themeId;
            return this;
        }

        /**
         * The listener is held by reference and handed to the theme as is.
         */
        public Builder toolbarRightClickListener(View.OnClickListener toolbarTxtClickListener) {
            this.toolbarRightClickListener = toolbarTxtClickListener;
            return this;
        }

        public Builder backButtonDrawable(@DrawableRes int backDrawable) {
            this.backButtonDrawable = backDrawable;
            return this;
        }

        public Builder findPwdText(String findPwdText) {
            this.findPwdText = findPwdText;
            return this;
        }

        public Builder findPwdTvClickListener(View.OnClickListener findPwdTvClickListener) {
            this.findPwdTvClickListener = findPwdTvClickListener;
            return this;
        }

        /**
         * Overrides the default taken from R.color.epassport_checked.
         */
        public Builder checkedDrawableResId(@DrawableRes int checkedResId) {
            this.checkedDrawableResId = checkedResId;
            return this;
        }

        public Builder uncheckedDrawableResId(@DrawableRes int uncheckedResId) {
            this.uncheckedDrawableResId = uncheckedResId;
            return this;
        }

        /**
         * This builder setting is the only way to set the theme's isDatabaseOpened value.
         */
        public Builder databaseOpened(boolean isDatabase) {
            this.mDatabaseOpened = isDatabase;
            return this;
        }

        /**
         * Named differently from its field: it sets showRegisterText, read back through
         * isShowRegisterText.
         */
        public Builder showRegisterInLogin(boolean isShow) {
            this.showRegisterText = isShow;
            return this;
        }

        /**
         * Each call creates a new theme from the builder's current values.
         */
        public EPassportTheme build() {
            return new EPassportTheme(this);
        }
    }
}
