/*
 * Button that runs a verification-code countdown: startTicker hands control to a TickerHandler
 * whose callbacks disable the button, show a formatted countdown text in the disabled colour, and
 * on completion restore the saved text and the theme colour. XML attributes read by initParam set
 * the countdown format and the disabled colour, and decide whether text colours are changed at
 * all. The button is not re-enabled when the countdown ends. A caller has to call
 * setButtonEnabled, typically from the completion listener, which fires before the text is
 * restored.
 */
package com.dianping.horai.login.epaasport.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.dianping.horai.login.R;
import com.meituan.epassport.base.extra.TickerHandler;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.Locale;

// 获取验证码样式的Button
@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {

    /**
     * Holds a colour resource id, not a colour value. setThemeColor resolves it only when it is
     * above zero, so the default -1 means the theme colour is used instead.
     */
    int textEnableColor = -1;
    /**
     * Text colour while counting down. It defaults to the grey resource only when attributes were
     * given; otherwise it stays 0.
     */
    @ColorInt
    int unabledColor;
    private TickerHandler tickerHandler;
    /**
     * Text restored when the countdown ends. It is captured on the first countdown from the
     * current label, or from the retrieve-code string if the label is empty, and kept for later
     * runs.
     */
    private String enableText;
    /**
     * Format pattern that receives the remaining count as a long. For example, a pattern "%ds"
     * with 60 left shows "60s". It falls back to the retry string when unset.
     */
    String unabledText;
    /**
     * When false, neither the theme colour nor the disabled colour is ever applied, so the button
     * keeps its own text colours.
     */
    boolean needThemeColor;


    private OnCompletionListener completionListener;

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so that needThemeColor and the colours are already set
        // when init applies the theme colour.
        initParam(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        init();
    }

    @TargetApi(21)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParam(context, attrs);
        init();
    }

    private void initParam(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
            this.unabledText = typedArray.getString(R.styleable.CountdownButton_unabled_text);
            this.needThemeColor = typedArray.getBoolean(R.styleable.CountdownButton_needThemeColor, false);
            this.unabledColor = typedArray.getColor(R.styleable.CountdownButton_unabled_color, getResources().getColor(R.color.epassport_color_grey));
            typedArray.recycle();
        }

    }

    protected void init() {
        tickerHandler = new TickerHandler(new TickerHandler.TickerHandlerListener() {
            @Override
            public void onNext(long last) {
                // Re-checked on every tick, so the fallback pattern also applies if onNext runs
                // with the pattern still unset.
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getString(R.string.epassport_timer_retry) : unabledText;
                setUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, last));
            }

            @Override
            public void onComplete() {
                // The listener runs before the label and colour are restored, while the button is
                // still disabled.
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                setText(enableText);
                setThemeColor();
            }

            @Override
            public void onBefore(long total) {
                // Captured only once, so on later runs the countdown text now on the label is
                // never mistaken for the enabled text.
                if (TextUtils.isEmpty(enableText)) {
                    enableText = TextUtils.isEmpty(getText()) ? getResources().getString(R.string.epassport_retrieve_code) : getText().toString();
                }
                setEnabled(false);
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getString(R.string.epassport_timer_retry) : unabledText;
                setUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, total));
            }

        });
        setThemeColor();
    }

    /**
     * Re-enables only when no countdown is running and the button is currently disabled. During a
     * countdown the call does nothing.
     */
    public void setButtonEnabled() {
        if (tickerHandler.isStopped() && !isEnabled()) {
            setEnabled(true);
        }
    }

    private void setThemeColor() {
        // Skipped when the theme reports -1 as its colour, which keeps the current text colour.
        if (needThemeColor && BizThemeManager.THEME.getThemeColor() != -1) {
            if (textEnableColor > 0) {
                setTextColor(ContextCompat.getColor(getContext(), textEnableColor));
            } else {
                setTextColor(BizThemeManager.THEME.getThemeColor());
            }
        }
    }

    private void setUnabledColor() {
        if (needThemeColor) {
            setTextColor(unabledColor);
        }
    }

    public void startTicker() {
        tickerHandler.startTicker();
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public int getTextEnableColor() {
        return textEnableColor;
    }

    /**
     * Takes a colour resource id and reapplies it at once, when theme colouring is on.
     */
    public void setTextEnableColor(int textEnableColor) {
        this.textEnableColor = textEnableColor;
        setThemeColor();
    }

    public interface OnCompletionListener {
        void onComplete();
    }
}
