/*
 * A phone-number input paired with a CountdownButton for requesting a code, both inflated from
 * layoutId into this LinearLayout. Each text change checks the number: a non-empty one that passes
 * RegularUtils.isMobileSimple lets the button be re-enabled, and anything else disables it. When a
 * countdown finishes, the number is checked again, so the button only comes back for a valid
 * number. Button clicks go to the listener set through setOnButtonClickListener. The owner must
 * call startTicker to begin the countdown.
 */
package com.meituan.epassport.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.epassport.R;
import com.meituan.epassport.base.utils.RegularUtils;

/**
 * Description :  ticker with input box
 */

public class TickerInputText extends LinearLayout {
    private CountdownButton countDownButton;
    private InputClearText phoneNumber;
    private LinearLayout layout_2;
    private ButtonClickListener listener;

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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TickerInputText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // With this view as root, inflate attaches the layout and returns the root, so layout_2 is
        // this TickerInputText itself.
        layout_2 = (LinearLayout) inflate(getContext(), layoutId(), this);
        // The layout must contain the ids button_getCode and phone_number; otherwise the lookups
        // return null and the following calls throw.
        countDownButton = (CountdownButton) layout_2.findViewById(R.id.button_getCode);
        phoneNumber = (InputClearText) layout_2.findViewById(R.id.phone_number);
        phoneNumber.addTextChangeWatcher(new InputClearText.InputWatcher() {
            @Override
            public void onChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString()) && RegularUtils.isMobileSimple(editable.toString())) {
                    // This goes through CountdownButton.setButtonEnabled, which only enables once
                    // the ticker has stopped, so typing during a countdown doesn't cut it short.
                    TickerInputText.this.setButtonEnabled();
                } else {
                    // An invalid or empty number disables the button even while a countdown is
                    // running.
                    countDownButton.setEnabled(false);
                }
            }
        });
        countDownButton.setCompletionListener(new CountdownButton.OnCompletionListener() {
            @Override
            public void onComplete() {
                // The number is checked again because it may have been edited during the
                // countdown; if it is invalid, the button stays disabled.
                if (!TextUtils.isEmpty(phoneNumber.getText().toString()) && RegularUtils.isMobileSimple(phoneNumber.getText().toString())) {
                    TickerInputText.this.setButtonEnabled();
                }
            }
        });
        countDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With no listener set, clicks are ignored.
                    listener.onClick(v);
                }

            }
        });
    }

    public String getText() {
        return String.valueOf(phoneNumber.getText());
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setButtonEnabled() {
        countDownButton.setButtonEnabled();
    }

    public void startTicker() {
        countDownButton.startTicker();
    }

    /**
     * The resource id is resolved to a string in the current context and then passed to the String
     * overload.
     */
    public void setCountDownButtonText(@StringRes int countDownButtonText) {
        setCountDownButtonText(getContext().getString(countDownButtonText));
    }

    /**
     * A countdown later replaces this text. When the count ends, the button shows the label
     * captured on its first countdown, not text set after that.
     */
    public void setCountDownButtonText(String countDownButtonText) {
        countDownButton.setText(countDownButtonText);
    }

    @LayoutRes
    protected int layoutId() {
        return R.layout.epassport_ticker_input_text;
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }
}
