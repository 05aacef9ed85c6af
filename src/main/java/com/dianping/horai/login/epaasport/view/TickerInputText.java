/*
 * Phone-number field paired with a countdown button, built by inflating layoutId() into this
 * layout. The button is disabled whenever the number is empty or fails the simple mobile check,
 * and otherwise re-enabled only if no countdown is running. When a countdown ends, the button is
 * re-enabled if the number is still valid. Clicks are only forwarded to the registered listener,
 * so the caller has to call startTicker itself.
 */
package com.dianping.horai.login.epaasport.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.horai.login.R;
import com.meituan.epassport.base.utils.RegularUtils;

public class TickerInputText extends LinearLayout {

    public interface ButtonClickListener {
        void onClick(View view);
    }

    private ButtonClickListener listener;

    private CountdownButton countDownButton;
    private InputClearText phoneNumber;

    private LinearLayout layout_2;

    public TickerInputText(Context context) {
        super(context);
        init();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TickerInputText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout and returns this view. The layout
        // must therefore contain a button_getCode CountdownButton and a phone_number
        // InputClearText.
        layout_2 = (LinearLayout) inflate(getContext(), layoutId(), this);
        countDownButton = layout_2.findViewById(R.id.button_getCode);
        phoneNumber = layout_2.findViewById(R.id.phone_number);

        phoneNumber.addTextChangeWatcher(editable -> {
            // 验证电话号码是否合法
            if (TextUtils.isEmpty(editable.toString()) || !RegularUtils.isMobileSimple(editable.toString())) {
                countDownButton.setEnabled(false);
            } else {
                // Goes through the countdown check, so typing a valid number during a countdown
                // leaves the button disabled.
                setButtonEnabled();
            }
        });

        // Without this listener the button would stay disabled after a countdown, because
        // CountdownButton never re-enables itself.
        countDownButton.setCompletionListener(() -> {
            if (!TextUtils.isEmpty(phoneNumber.getText().toString()) && RegularUtils.isMobileSimple(phoneNumber.getText().toString())) {
                setButtonEnabled();
            }
        });

        countDownButton.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }

    public String getText() {
        return String.valueOf(phoneNumber.getText());
    }

    public void setOnButtonClickListener(ButtonClickListener mListener) {
        this.listener = mListener;
    }

    public void setButtonEnabled() {
        countDownButton.setButtonEnabled();
    }

    public void startTicker() {
        countDownButton.startTicker();
    }

    public void setCountDownButtonText(@StringRes int resId) {
        setCountDownButtonText(getContext().getString(resId));

    }

    public void setCountDownButtonText(String text) {
        countDownButton.setText(text);

    }

    /**
     * Called from the constructors, so an override in a subclass runs before that subclass's own
     * fields are initialised.
     */
    @LayoutRes
    protected int layoutId() {
        return R.layout.epassport_ticker_input_text;
    }
}
