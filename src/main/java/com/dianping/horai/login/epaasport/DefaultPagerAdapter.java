/*
 * Builds the pages of the login view pager: an account-and-password page, an SMS page, or both.
 * The mode comes once from the listener and is decoded by ParamMeasureSpec into a LoginType.
 * getSign turns a pager position into a page kind, and instantiateItem, getPageTitle and
 * destroyItem all go through it. Inflating the SMS page hands its root to the listener before the
 * fields are wired. The login buttons pack the typed text into info objects for the listener. The
 * input fields exist only after their page has been instantiated.
 */
package com.dianping.horai.login.epaasport;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.login.LoginType;
import com.dianping.horai.login.R;
import com.dianping.horai.login.epaasport.extra.ParamMeasureSpec;
import com.dianping.horai.login.epaasport.model.AccountLoginInfo;
import com.dianping.horai.login.epaasport.module.MobileLoginInfo;
import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPagerAdapter extends PagerAdapter {


    /**
     * Supplies the mode, receives the SMS page root, and receives both kinds of login click.
     */
    protected PagerListener onClick;
    /**
     * Read once in the constructor, so later mode changes on the listener are not seen.
     */
    protected int paramMode;

    protected EditText tenant;
    protected EditText username;
    protected EditText password;
    protected TextView internCode;
    protected EditText phoneNumber;
    protected EditText verificationCode;
    /**
     * Titles indexed by page kind minus one: index 0 is the account page and index 1 is the SMS
     * page.
     */
    protected String[] loginContext = {
            StringUtils.getString(R.string.epassport_login_use_account_and_password),
            StringUtils.getString(R.string.epassport_login_use_sms_validate),
    };

    /**
     * Inflated page roots keyed by loginKey entries; destroyItem removes the entry for a destroyed
     * page.
     */
    protected Map<String, ViewGroup> containerMap = new HashMap<>();

    public static final String[] loginKey = new String[]{"account", "mobile"};


    /**
     * Page kinds: 1 is the account page and 2 is the SMS page; getSign returns one of these.
     */
    private static final int[] sign = {1, 2};

    protected Button accountButton;

    protected Button mobileButton;


    public DefaultPagerAdapter(PagerListener onClick) {
        this.onClick = onClick;
        // The listener's mode must already be set when the adapter is built.
        paramMode = this.onClick.fetchMode();
    }

    @Override
    public int getCount() {
        // Single-mode types show one page and mixed types show two.
        LoginType loginType = ParamMeasureSpec.getLoginType(paramMode);
        switch (loginType) {
            case ACCOUNT:
            case MOBILE: {
                return 1;
            }
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT: {
                return 2;
            }
        }
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflator = LayoutInflater.from(container.getContext());
        LinearLayout linearLayout;
        // The page kind, not the raw position, picks the layout; in MOBILE_ACCOUNT, position 0
        // inflates the SMS page.
        if (getSign(ParamMeasureSpec.getLoginType(paramMode), position) == sign[0]) {
            // Inflated without a parent because the adapter adds the page to the container itself
            // below.
            linearLayout = (LinearLayout) inflator.inflate(getAccountLayoutId(),
                    null);
            containerMap.put(loginKey[0], linearLayout);
            initAccountView(linearLayout);
        } else {
            linearLayout = (LinearLayout) inflator.inflate(getMobileLayoutId(),
                    null);
            // The listener gets this root before initMobileView, so the SMS controller it creates
            // binds to this page's views.
            onClick.onInitOwner((ViewGroup) linearLayout);
            initMobileView(linearLayout);
            containerMap.put(loginKey[1], linearLayout);
        }

        container.addView(linearLayout);
        return linearLayout;
    }

    @LayoutRes
    protected int getAccountLayoutId() {
        return R.layout.epassport_v2_account_login;
    }

    @LayoutRes
    protected int getMobileLayoutId() {
        return R.layout.epassport_v2_mobile_login;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reduces any position to 0 or 1; for example, MOBILE_ACCOUNT at position 0 gives kind 2
        // and therefore loginContext[1], the SMS title.
        int index = position % 2;
        int sign = getSign(ParamMeasureSpec.getLoginType(paramMode), index);
        String title = loginContext[sign - 1];
        // On large screens the whole title gets a 24 dip absolute size span.
        if (CommonUtilsKt.isBigScreen()) {
            SpannableString spannableString = new SpannableString(title);
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(24, true);
            spannableString.setSpan(textSizeSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return title;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = position % 2;
        container.removeView((LinearLayout) object);
        // Removes the map entry for the page kind at this position, mirroring instantiateItem.
        if (getSign(ParamMeasureSpec.getLoginType(paramMode), index) == sign[0]) {
            containerMap.remove(loginKey[0]);
        } else {
            containerMap.remove(loginKey[1]);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key because instantiateItem returns the inflated layout.
        return view == object;
    }

    /**
     * Single-mode types ignore the position. ACCOUNT_MOBILE maps index 0 to 1 and index 1 to 2.
     * MOBILE_ACCOUNT swaps them, so index 0 gives sign[(0+1)%2] = sign[1] = 2, the SMS page.
     */
    protected int getSign(LoginType type, int position) {
        int index = position % 2;
        switch (type) {
            case ACCOUNT: {
                return sign[0];
            }
            case MOBILE: {
                return sign[1];
            }
            case MOBILE_ACCOUNT: {
                return sign[(index + 1) % 2];//互换表示
            }
            case ACCOUNT_MOBILE:
                return sign[index];
        }
        return sign[index];
    }

    protected void initAccountView(LinearLayout accountView) {
        accountButton = accountView.findViewById(R.id.account_controller_btn);
        tenant = accountView.findViewById(R.id.tenant);
        username = accountView.findViewById(R.id.username);
        password = accountView.findViewById(R.id.password);
        // The tenant field shows only when the mode's tenant flag is set, and the same visibility
        // is passed to hideAccountView.
        final int tenantVisibility = ParamMeasureSpec.isTenantVisible(paramMode)
                ? View.VISIBLE : View.GONE;
        tenant.setVisibility(tenantVisibility);
        hideAccountView(accountView, tenantVisibility);
        // Prefills the username with the first stored history account, if there is one.
        List<String> allHistoryAccounts = EPassportPersistUtil.getAllHistoryAccounts();
        if (allHistoryAccounts != null && allHistoryAccounts.size() > 0) {
            username.setText(allHistoryAccounts.get(0));
        }
        accountButton.setOnClickListener(view -> {
            // A subclass can block the login by returning false here; otherwise the typed
            // credentials go to the listener.
            if (onBeforeAccountClick()) {
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    /**
     * Hook for subclasses to adjust the account page; it does nothing here.
     */
    protected void hideAccountView(ViewGroup viewContainer, int tenantVisibility) {
    }

    protected boolean onBeforeAccountClick() {
        return true;
    }

    protected boolean onBeforeMobileClick() {
        return true;
    }

    /**
     * Reads the username and password fields, which initAccountView sets, so the account page must
     * have been instantiated.
     */
    public AccountLoginInfo produceAccount() {
        AccountLoginInfo info = new AccountLoginInfo();
        info.setLogin(username.getText().toString());
        info.setPassword(password.getText().toString());
        return info;
    }

    /**
     * Reads the phone and SMS code fields with part type 0; the SMS page must have been
     * instantiated.
     */
    public MobileLoginInfo produceMobile() {
        MobileLoginInfo info = new MobileLoginInfo();
        info.setPartType(0);
        info.setSmsCode(verificationCode.getText().toString());
        info.setMobile(phoneNumber.getText().toString());
        return info;
    }

    /**
     * Clears what was typed on the mobile page and/or the account page. A page not instantiated
     * yet is skipped.
     */
    public void refreshView(boolean mobileRefresh, boolean accountRefresh) {
        if (mobileRefresh && phoneNumber != null) {
            phoneNumber.getText().clear();
            verificationCode.getText().clear();
        }
        if (accountRefresh && username != null) {
            username.getText().clear();
            password.getText().clear();
        }
    }

    protected void initMobileView(LinearLayout containerView) {
        mobileButton = containerView.findViewById(R.id.mobile_controller_btn);
        internCode = containerView.findViewById(R.id.international_code);
        verificationCode = containerView.findViewById(R.id.sms_code);
        phoneNumber = containerView.findViewById(R.id.phone_number);
        // The mode's region flag decides whether the international code field is shown.
        final int tenantVisibility = ParamMeasureSpec.isRegionVisible(paramMode)
                ? View.VISIBLE : View.GONE;
        internCode.setVisibility(tenantVisibility);
        mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBeforeMobileClick()) {
                    onClick.onMobileLoginClick(produceMobile());
                }
            }
        });
        // Filled with the default international code, which SendSMSController parses into a number
        // when a code is requested.
        internCode.setText(BizConstants.getLocalDefaultCode());
    }
}
