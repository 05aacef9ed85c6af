/*
 * Customizes the base pager adapter's two login pages by swapping in its own layouts and tab
 * titles, binding the mobile-page views itself, and wiring both submit buttons. Each button runs
 * its pre-click check, records a click event, then hands the built login data to the listener.
 * produceMobile reads the fields that initMobileView binds, so it can only run after that view has
 * been set up. hideAccountView toggles the tenant row and its divider line together.
 */
package com.meituan.epassport.core.controller.extra;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.StringUtils;

public class PrettyPagerAdapter extends DefaultPagerAdapter {

    public PrettyPagerAdapter(PagerListener onClick) {
        super(onClick);
        // Fills the two inherited tab titles; the first one gets four spaces appended through the
        // "%s%s" format.
        loginContext[0] = String.format("%s%s", StringUtils.getString(R.string.epassport_pretty_password_login), "    ");
        loginContext[1] = StringUtils.getString(R.string.epassport_pretty_mobile_login);
    }

    @Override
    @LayoutRes
    protected int getAccountLayoutId() {
        return R.layout.epassport_pretty_account_login;
    }

    @Override
    @LayoutRes
    protected int getMobileLayoutId() {
        return R.layout.epassport_pretty_mobile_login;
    }

    @Override
    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        // partType stays 0 when the mode marks the part type as local; otherwise it comes from the
        // global account params, the same rule BusinessErrorHandler.isNeedTenant uses.
        int partType = 0;

        if (!ParamMeasureSpec.isLocalPartType(paramMode))
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();

        mobileLoginInfo.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        // substring(1) drops one leading prefix character before parsing, so a code text such as
        // "+86" yields 86. Empty text throws StringIndexOutOfBoundsException, and non-digit text
        // throws NumberFormatException.
        mobileLoginInfo.setInterCode(Integer.parseInt(internCode.getText().toString().substring(1)));
        mobileLoginInfo.setSmsCode(verificationCode.getText().toString());
        mobileLoginInfo.setMobile(phoneNumber.getText().toString());
        mobileLoginInfo.setPartType(partType);

        return mobileLoginInfo;
    }

    @Override
    protected void initAccountView(LinearLayout viewGroup) {
        super.initAccountView(viewGroup);

        // A view holds one click listener, so this replaces any listener the base initAccountView
        // set on accountButton.
        accountButton.setOnClickListener(v -> {
            if (onBeforeAccountClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k",
                        "b_6ciybp5j");
                onClick.onAccountLoginClick(
                        produceAccount()
                );
            }
        });
    }

    @Override
    protected void initMobileView(LinearLayout viewGroup) {
        // Does not call super; it binds the four fields itself, so these ids must exist in the
        // layout from getMobileLayoutId.
        mobileButton = (Button) viewGroup.findViewById(R.id.mobile_controller_btn);
        internCode = (TextView) viewGroup.findViewById(R.id.international_code);
        verificationCode = (EditText) viewGroup.findViewById(R.id.sms_code);
        phoneNumber = (EditText) viewGroup.findViewById(R.id.phone_number);

        mobileButton.setOnClickListener(v -> {
            // The event is logged and the listener called only when the pre-click check returns
            // true.
            if (onBeforeMobileClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k",
                        "b_ne4kyo73");
                onClick.onMobileLoginClick(
                        produceMobile()
                );
            }
        });
    }

    @Override
    protected void hideAccountView(ViewGroup contentView, int visible) {
        // visible goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
        contentView.findViewById(R.id.tenant_container).setVisibility(visible);
        contentView.findViewById(R.id.tenant_line).setVisibility(visible);
    }
}
