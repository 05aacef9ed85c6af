/*
 * Extends the base pager adapter by inserting an inflated checkbox row into each login page and
 * rebinding both submit buttons. When the mode needs a dynamic source, the buttons show the
 * verify-user text and the account username gets a different hint. Both pre-click checks are
 * overridden to return true, so every click logs and forwards to the listener. The mobile check
 * still runs the base check, but its result is ignored.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.core.view.basis.SimpleCheckbox;
import com.meituan.epassport.base.track.StatUtil;

public class WaimaiPagerAdapter extends DefaultPagerAdapter {

    /**
     * Set by initMobileView and initAccountView from the inserted rows; protected so subclasses
     * can read them.
     */
    protected SimpleCheckbox mobileCheckbox;
    protected SimpleCheckbox accountCheckbox;

    public WaimaiPagerAdapter(PagerListener onLoginClick) {
        super(onLoginClick);
    }

    @Override
    protected void initAccountView(LinearLayout viewGroup) {
        super.initAccountView(viewGroup);
        if (ParamMeasureSpec.isNeedDynamicSource(paramMode)) {
            accountButton.setText(R.string.epassport_verify_user);
            username.setHint(R.string.epassport_pretty_waimai_hint);
        }
        // Inserts the row at child index 3 of the account page (index 4 on the mobile page);
        // addView throws if the index exceeds the child count.
        accountCheckbox = initView(viewGroup, 3);
        accountButton.setOnClickListener(v -> {
            if (onBeforeAccountClick()) {
                StatUtil.onClick("40629449", "c_iydqno8j", "b_dhj1scn4");
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    @Override
    protected void initMobileView(LinearLayout viewGroup) {
        super.initMobileView(viewGroup);

        if (ParamMeasureSpec.isNeedDynamicSource(paramMode)) {
            mobileButton.setText(R.string.epassport_verify_user);
        }
        mobileCheckbox = initView(viewGroup, 4);
        mobileButton.setOnClickListener(v -> {
            if (onBeforeMobileClick()) {
                StatUtil.onClick("40629449", "c_iydqno8j", "b_tehpo78b");
                onClick.onMobileLoginClick(produceMobile());
            }
        });
    }

    private SimpleCheckbox initView(ViewGroup viewGroup, int index) {
        // Inflated without a parent, so the root's XML layout attributes are dropped. addView then
        // assigns the LinearLayout's default params, which are MarginLayoutParams, so the cast
        // below works and the 5dp top margin applies.
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epassport_verify_checkbox, null);
        viewGroup.addView(itemView, index);
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams())
                .topMargin = ViewUtils.dp2px(viewGroup.getContext(), 5);
        SimpleCheckbox simpleCheckbox = (SimpleCheckbox) itemView.findViewById(R.id.simple_checkbox);
        initTextView((TextView) itemView.findViewById(R.id.simple_hint));

        // Tapping anywhere on the row toggles the checkbox, not just the box itself.
        itemView.setOnClickListener(v -> simpleCheckbox.toggle());
        return simpleCheckbox;
    }

    /**
     * Hook that hides the hint by default while INVISIBLE keeps its space; subclasses can override
     * it to show it.
     */
    protected void initTextView(TextView simpleHint) {
        simpleHint.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean onBeforeMobileClick() {
        // The base check runs for its side effects, but its result is discarded.
        super.onBeforeMobileClick();
        return true;
    }

    @Override
    protected boolean onBeforeAccountClick() {
        return true;
    }
}
