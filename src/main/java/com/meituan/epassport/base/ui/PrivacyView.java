/*
 * A checkbox row with a link-filled agreement text. It reads its page from the ep_pageName
 * attribute, where 1 picks the theme's login texts and any other value the register texts. It
 * builds one clickable span per entry of the theme's text-to-listener map. Checking or unchecking
 * the box toggles the error message and pushes the new State to the single subscribed observer.
 * setDynamicPrivacyText rebuilds the text from a new map.
 */
package com.meituan.epassport.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.staterx.IStateObservable;
import com.meituan.epassport.base.staterx.IStateObserver;
import com.meituan.epassport.base.staterx.State;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.Map;

/**
 * 隐私协议勾选视图，只提供State observable接口供订阅
 * <p>
 * 订阅State规则：
 * VISIBLE: 勾选时为ENABLED，未勾选为DISABLED
 * GONE: 始终为ENABLED
 */
@SuppressWarnings("unused")
public class PrivacyView extends LinearLayout implements IStateObservable {
    private CheckBox checkBox;
    private TextView errTv;
    private TextView privacyTv;
    private Map<String, View.OnClickListener> dynamicPrivacyText;
    /**
     * Stays -1 when the view is built in code without attributes; that value, like any value other
     * than 1, selects the register texts.
     */
    private int pageNameId = -1;
    /**
     * Only one observer is held, so a second subscribe replaces the first.
     */
    private IStateObserver observer;

    public PrivacyView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PrivacyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PrivacyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivacyView);
            // When ep_pageName is absent it reads as 0, which selects the register texts.
            pageNameId = typedArray.getInt(R.styleable.PrivacyView_ep_pageName,0);
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.epassport_privacy_view, this);

        checkBox = (CheckBox) findViewById(R.id.cb_privacy_check);
        privacyTv = (TextView) findViewById(R.id.tv_privacy_check_text);
        errTv = (TextView) findViewById(R.id.tv_privacy_error_msg);

        checkBox.setBackgroundResource(BizThemeManager.THEME.getCheckBoxDrawableResId());
        checkBox.setOnCheckedChangeListener(((compoundButton, checked) -> {

            // The error message is visible exactly while the box is unchecked.
            errTv.setVisibility(checked ? GONE : VISIBLE);
            if (observer != null) {
                observer.onStateChanged(getState());
            }
        }));

        // A null or empty map from the theme makes initSpannable hide the whole view.
        dynamicPrivacyText = pageNameId == 1 ? BizThemeManager.THEME.getLoginPrivacyText() : BizThemeManager.THEME.getRegisterPrivacyText();
        initSpannable();
    }

    private void initSpannable() {
        if (dynamicPrivacyText != null && dynamicPrivacyText.size() > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // index counts every entry, including skipped ones, so it is the entry's position in
            // iteration order.
            int index = 0;
            for (Map.Entry<String, View.OnClickListener> entry : dynamicPrivacyText.entrySet()) {
                index++;
                String key = entry.getKey();
                View.OnClickListener onClickListener = entry.getValue();
                // Entries with an empty key or no listener add no text and get no span.
                if (TextUtils.isEmpty(key) || onClickListener == null) {
                    continue;
                }
                // The lead-in phrase is added while the first entry is handled.
                if (index == 1) {
                    ssb.append("我已阅读并同意 ");
                }

                int startIndex = ssb.length();
                ssb.append(key);
                // A separator follows each key except the last entry's.
                if (index != dynamicPrivacyText.size()) {
                    ssb.append(pageNameId == 1 ? BizThemeManager.THEME.getLoginPrivacySeparatorText() : BizThemeManager.THEME.getRegisterPrivacySeparatorText());
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // A click is dropped once the hosting activity is finishing; otherwise it
                        // goes to the entry's listener.
                        if (LifecycleUtils.isActivityFinish((Activity) getContext())) {
                            return;
                        }
                        onClickListener.onClick(v);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Link color follows the page: the login color when pageNameId is 1,
                        // otherwise the register color.
                        ds.setColor(pageNameId == 1 ? BizThemeManager.THEME.getLoginPrivacyTextColor() : BizThemeManager.THEME.getRegisterPrivacyTextColor());
                    }
                };
                // A span runs from the key's start and ends one character short of the current
                // length when a separator follows. For example, if the key starts at offset s, "A"
                // plus a one-character separator makes the length s+2, so the span covers s to
                // s+1. The last entry's span runs to the end.
                ssb.setSpan(clickableSpan, startIndex, index != dynamicPrivacyText.size() ? ssb.length() - 1 : ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (dynamicPrivacyText.toString().length() > 0) {
                setVisibility(VISIBLE);
                privacyTv.setVisibility(VISIBLE);
                // LinkMovementMethod makes the ClickableSpans respond to taps.
                privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
                privacyTv.setText(ssb);
            }
        } else {
            // A hidden view reports ENABLED from getState, so it never blocks the observer.
            setVisibility(GONE);
        }
    }

    public void setDynamicPrivacyText(Map<String, View.OnClickListener> dynamicPrivacyText) {
        this.dynamicPrivacyText = dynamicPrivacyText;
        initSpannable();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public State getState() {
        if (getVisibility() == GONE) {
            return State.ENABLED;
        }

        // Visible means the checked box gives ENABLED and the unchecked box DISABLED.
        return checkBox.isChecked() ? State.ENABLED : State.DISABLED;
    }

    @Override
    public void subscribe(IStateObserver observer) {
        this.observer = observer;
        // The observer receives the current state at once on subscribe, before any checkbox
        // change.
        observer.onStateChanged(getState());
    }


}
