/*
 * Builds the login pager's pages from the mode the listener gives once at construction: getCount
 * and getPage decode that mode to decide how many pages there are and which form sits at each
 * position. instantiateItem inflates a form, stores its fields in the shared fields below and
 * wires its button; a tap then reads those fields into an AccountLoginInfo or MobileLoginInfo and
 * hands it to the listener. Subclasses can swap layouts, hide rows and veto a tap through the
 * protected hooks.
 */
package com.meituan.epassport.core.controller.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * Pages of the login screen: the account form and the phone form, in the order the mode asks
 * for. A tap on a form's button goes to the listener with what was typed.
 */
public class DefaultPagerAdapter extends PagerAdapter {

    /**
     * Page ids are one more than their index in TITLES: getPageTitle reads
     * TITLES[getPage(position) - 1], so ACCOUNT_PAGE maps to the account title and MOBILE_PAGE to
     * the SMS title.
     */
    private static final int ACCOUNT_PAGE = 1;
    private static final int MOBILE_PAGE = 2;

    protected final PagerListener onClick;
    /**
     * Read once in the constructor; a later change of the listener's mode is not seen by this
     * adapter.
     */
    protected final int paramMode;

    /**
     * These fields are null until the matching page is inflated, and hold the views of the most
     * recently inflated account or phone page.
     */
    protected EditText tenant;
    protected EditText username;
    protected EditText password;
    protected TextView internCode;
    protected EditText phoneNumber;
    protected EditText verificationCode;
    protected Button accountButton;
    protected Button mobileButton;

    private static final int[] TITLES = {
            R.string.epassport_login_use_account_and_password,
            R.string.epassport_login_use_sms_validate,
    };

    /** Tab titles; an empty entry is read from the resources when first shown. */
    protected String[] loginContext = new String[TITLES.length];
    /**
     * The application when it is set, otherwise the context of the first container that
     * instantiates a page.
     */
    private Context context;
    /**
     * Set while the account page is attached and cleared in destroyItem.
     */
    private ViewGroup accountView;

    public DefaultPagerAdapter(PagerListener onClick) {
        this.onClick = onClick;
        this.paramMode = onClick.fetchMode();
        context = V2SdkDelegate.application;
        // Without an application at construction the titles stay null and getPageTitle loads them
        // once a context is known.
        if (context != null) {
            for (int i = 0; i < TITLES.length; i++) {
                loginContext[i] = context.getString(TITLES[i]);
            }
        }
    }

    @Override
    public int getCount() {
        EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(paramMode);
        // Only the two mixed types give two pages; for example ACCOUNT gives 1 and MOBILE_ACCOUNT
        // gives 2.
        return type == EPassportTheme.LoginType.ACCOUNT || type == EPassportTheme.LoginType.MOBILE ? 1 : 2;
    }

    /** Which form stands at a position: account first unless the mode puts the phone first. */
    protected int getPage(int position) {
        switch (ParamMeasureSpec.getLoginType(paramMode)) {
            case ACCOUNT:
                return ACCOUNT_PAGE;
            case MOBILE:
                return MOBILE_PAGE;
            case MOBILE_ACCOUNT:
                // Phone first: position 0 is the phone form and position 1 the account form.
                return position % 2 == 0 ? MOBILE_PAGE : ACCOUNT_PAGE;
            case ACCOUNT_MOBILE:
            default:
                // ACCOUNT_MOBILE and any other type put the account form at even positions and the
                // phone form at odd ones.
                return position % 2 == 0 ? ACCOUNT_PAGE : MOBILE_PAGE;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Falls back to the container's context so later title lookups have one.
        if (context == null) {
            context = container.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        LinearLayout page;
        if (getPage(position) == ACCOUNT_PAGE) {
            // Inflated with no parent, so the container adds the page itself below; the layout's
            // root must be a LinearLayout for the cast.
            page = (LinearLayout) inflater.inflate(getAccountLayoutId(), null);
            accountView = page;
            initAccountView(page);
        } else {
            page = (LinearLayout) inflater.inflate(getMobileLayoutId(), null);
            // The listener gets the phone page before its fields are looked up here.
            onClick.onInitOwner(page);
            initMobileView(page);
        }
        container.addView(page);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the account page is tracked, so destroying the phone page leaves accountView as it
        // is.
        if (object == accountView) {
            accountView = null;
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int index = getPage(position) - 1;
        // Example: with ACCOUNT_MOBILE, position 1 is the phone page, index 1, and the SMS title
        // is loaded on the first call and then reused.
        if (loginContext[index] == null && context != null) {
            loginContext[index] = context.getString(TITLES[index]);
        }
        return loginContext[index];
    }

    /** The account page while it is shown, else null. */
    public ViewGroup getAccountLoginView() {
        return accountView;
    }

    @LayoutRes
    protected int getAccountLayoutId() {
        return R.layout.epassport_v2_account_login;
    }

    @LayoutRes
    protected int getMobileLayoutId() {
        return R.layout.epassport_v2_mobile_login;
    }

    protected void initAccountView(LinearLayout accountView) {
        accountButton = accountView.findViewById(R.id.account_controller_btn);
        tenant = accountView.findViewById(R.id.tenant);
        username = accountView.findViewById(R.id.username);
        password = accountView.findViewById(R.id.password);
        // The tenant field follows MODE_VIEW_TENANT; a layout without it still gets the visibility
        // through hideAccountView.
        int tenantVisibility = ParamMeasureSpec.isTenantVisible(paramMode) ? View.VISIBLE : View.GONE;
        if (tenant != null) {
            tenant.setVisibility(tenantVisibility);
        }
        hideAccountView(accountView, tenantVisibility);
        // The listener is called only when onBeforeAccountClick returns true; the form is read at
        // tap time.
        accountButton.setOnClickListener(v -> {
            if (onBeforeAccountClick()) {
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    protected void initMobileView(LinearLayout mobileView) {
        mobileButton = mobileView.findViewById(R.id.mobile_controller_btn);
        internCode = mobileView.findViewById(R.id.international_code);
        verificationCode = mobileView.findViewById(R.id.sms_code);
        phoneNumber = mobileView.findViewById(R.id.phone_number);
        if (internCode != null) {
            // The calling-code field follows MODE_VIEW_REGION and always starts with the local
            // default code.
            internCode.setVisibility(ParamMeasureSpec.isRegionVisible(paramMode) ? View.VISIBLE : View.GONE);
            internCode.setText(BizConstants.getLocalDefaultCode());
        }
        mobileButton.setOnClickListener(v -> {
            if (onBeforeMobileClick()) {
                onClick.onMobileLoginClick(produceMobile());
            }
        });
    }

    /** Lets a layout hide the rows that go with the tenant field. */
    protected void hideAccountView(ViewGroup accountView, int tenantVisibility) {
    }

    protected boolean onBeforeAccountClick() {
        return true;
    }

    protected boolean onBeforeMobileClick() {
        return true;
    }

    protected int partType() {
        // 0 for a local-part-type mode; otherwise the part type from the global account params.
        return ParamMeasureSpec.isLocalPartType(paramMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
    }

    protected AccountLoginInfo produceAccount() {
        AccountLoginInfo info = new AccountLoginInfo();
        // The tenant goes in as the part key only while its field is visible; a hidden tenant
        // leaves the part key unset.
        if (tenant != null && tenant.getVisibility() == View.VISIBLE) {
            info.setPartKey(tenant.getText().toString());
        }
        // The account layout is expected to contain the username and password fields read here.
        info.setLogin(username.getText().toString());
        info.setPassword(password.getText().toString());
        info.setPartType(partType());
        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        return info;
    }

    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo info = new MobileLoginInfo();
        // The calling code is parsed from the field's text, or the default code is used when the
        // layout has no such field.
        info.setInterCode(internCode != null ? BizConstants.toNumberInt(internCode.getText().toString()) : BizConstants.getDefaultInterCode());
        info.setSmsCode(verificationCode.getText().toString());
        // An empty string when the layout has no phone field.
        info.setMobile(phoneNumber != null ? phoneNumber.getText().toString() : "");
        info.setPartType(partType());
        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        return info;
    }

    /** The login screen that owns the pages. */
    public interface PagerListener {
        /**
         * Called with the account form's values after onBeforeAccountClick returns true.
         */
        void onAccountLoginClick(AccountLoginInfo accountInfo);

        void onMobileLoginClick(MobileLoginInfo mobileInfo);

        /**
         * Called with the phone page's root as soon as that page is inflated.
         */
        void onInitOwner(ViewGroup mobileViewRoot);

        /**
         * Read once, in the adapter's constructor.
         */
        int fetchMode();
    }
}
