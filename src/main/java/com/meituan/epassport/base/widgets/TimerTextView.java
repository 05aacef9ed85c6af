/*
 * A countdown label: startTimer disables the view and shows the remaining seconds, ticking once
 * per second through postDelayed, then re-enables it with the retrieve-code text. Detaching from
 * the window sets ABORT, which ends the countdown at its next tick.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;

import java.util.Locale;

public class TimerTextView extends AppCompatTextView {

    public static final int MAX_TIME = 60;
    private boolean ABORT = false;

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
        // Starts at 59, so the labels run from 59 down to 1 before the final text appears.
        timer(MAX_TIME - 1);
    }

    private void timer(int remain) {
        // Remaining time at zero, or a detach, restores the enabled state and the retrieve-code
        // text.
        if (remain <= 0 || ABORT) {
            outTimer();
        } else {
            inTimer(remain);
            // Each tick posts the next one; the lambda captures this tick's remain value.
            postDelayed(() -> timer(remain - 1), 1000);
        }
    }

    private void inTimer(int remain) {
        this.setEnabled(false);
        Locale locale = Locale.getDefault();
        String format = getContext().getString(R.string.epassport_register_resend_sms_timer);
        // The count is passed as a String to fill the resource's format placeholder.
        String str = String.format(locale, format, String.valueOf(remain));
        this.setText(str);
    }

    private void outTimer() {
        this.setEnabled(true);
        this.setText(getContext().getString(R.string.epassport_retrieve_code));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Already-posted callbacks still run once and then stop through outTimer.
        ABORT = true;
    }
}
