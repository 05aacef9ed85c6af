/*
 * Countdown label for a resend-code button. startTimer disables it and shows a per-second
 * countdown from 59 via a self-rescheduling postDelayed callback. When the count reaches 0, or the
 * view has been detached, it re-enables and shows the retrieve-code text.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meituan.epassport.R;

import java.util.Locale;

public class TimerTextView extends AppCompatTextView {

    private boolean ABORT = false;

    public static final int MAX_TIME = 60;

    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public void startTimer() {
        // Trace: timer(59) shows 59, and each second shows one less down to 1. The next call gets
        // 0 and runs outTimer, so the view stays disabled for 59 seconds.
        timer(MAX_TIME - 1);
    }

    private void timer(final int time) {
        if (time > 0 && !ABORT) {
            inTimer(time);
            postDelayed(() -> timer(time - 1), 1000);
        } else {
            outTimer();
        }
    }

    private void inTimer(final int time) {
        setEnabled(false);
        setText(String.format(Locale.getDefault(),
                getContext().getString(R.string.epassport_register_resend_sms_timer),
                String.valueOf(time)));
    }

    private void outTimer() {
        setEnabled(true);
        setText(getContext().getString(R.string.epassport_retrieve_code));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once set, the next pending tick takes the else branch and calls outTimer instead of
        // scheduling another.
        ABORT = true;
    }
}
