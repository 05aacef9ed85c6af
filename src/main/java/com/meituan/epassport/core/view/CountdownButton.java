/*
 * A Button that becomes a disabled countdown while a TickerHandler runs and puts its label back
 * when the count ends. startTicker drives the handler. Its onBefore, onNext and onComplete
 * callbacks rewrite the text from the unabledText format, switch colors and notify the completion
 * listener. The label to restore is captured once, on the first countdown. The countdown never
 * re-enables the button; setButtonEnabled does that, and only after the handler has stopped.
 */
package com.meituan.epassport.core.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.extra.TickerHandler;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.Locale;

/**
 * Description :  countdown /ticker button
 */
@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {
    private TickerHandler tickerHandler;
    private CountdownButton.OnCompletionListener completionListener;

    /**
     * Format string for the countdown text, with the remaining count as its one argument; when
     * empty, a string resource is used instead.
     */
    String unabledText;
    private String enableText;
    boolean needThemeColor;

    /**
     * Text color used during the countdown; it is only applied when needThemeColor is set.
     */
    @ColorInt
    int unabledColor;
    /**
     * Color resource id that is used instead of the theme color when it is greater than zero; -1
     * means unset.
     */
    int textEnableColor = -1;

    public interface OnCompletionListener {
        void onComplete();
    }

    public CountdownButton(Context context) {
        // This constructor skips initParam, so needThemeColor stays false and both color methods
        // do nothing.
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParam(context, attrs);
        init();
    }

    /**
     * get custom param
     *
     * @param context realizing Context
     * @param attrs    customize dimension
     */
    private void initParam(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
        unabledText = a.getString(R.styleable.CountdownButton_unabled_text);
        needThemeColor = a.getBoolean(R.styleable.CountdownButton_needThemeColor, false);
        // Grey is the default when the attribute is absent.
        unabledColor = a.getColor(R.styleable.CountdownButton_unabled_color, getResources().getColor(R.color.epassport_color_grey));
        a.recycle();
    }

    protected void init() {
        tickerHandler = new TickerHandler(new TickerHandler.TickerHandlerListener() {
            @Override
            public void onBefore(long countDown) {
                // enableText is captured only while it is still empty, so it holds the label from
                // before the first countdown and later countdown text never replaces it.
                if (TextUtils.isEmpty(enableText)) {
                    enableText = TextUtils.isEmpty(getText()) ? getResources().getString(R.string.epassport_retrieve_code) : getText().toString();
                }
                setEnabled(false);
                // The fallback is stored back into unabledText, so the resource is read only once.
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getString(R.string.epassport_timer_retry) : unabledText;
                setUnabledColor();
                // The remaining count fills the placeholder of unabledText and is formatted with
                // the default locale.
                setText(String.format(Locale.getDefault(), unabledText, countDown));
            }

            @Override
            public void onComplete() {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                // The text and color are restored, but the button stays disabled; it is re-enabled
                // by setButtonEnabled, for example from the completion listener.
                setText(enableText);
                setThemeColor();
            }

            @Override
            public void onNext(long countDown) {
                unabledText = TextUtils.isEmpty(unabledText) ? StringUtils.getString(R.string.epassport_timer_retry) : unabledText;
                setUnabledColor();
                setText(String.format(Locale.getDefault(), unabledText, countDown));
            }
        });
        setThemeColor();
    }

    public void setButtonEnabled() {
        // A call while the countdown runs is ignored, so the button can't be re-enabled halfway
        // through a count.
        if (tickerHandler.isStopped()) {
            if (!isEnabled()) {
                setEnabled(true);
            }
        }
    }

    /**
     * set theme color
     */
    private void setThemeColor() {
        if (needThemeColor) {
            // A theme color of -1 means there is none, and the text color is left unchanged.
            if (BizThemeManager.THEME.getThemeColor() != -1) {
                if (textEnableColor > 0) {
                    setTextColor(ContextCompat.getColor(getContext(), textEnableColor));
                } else {
                    setTextColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
                }
            }
        }
    }

    /**
     * in countdown hint ，set grey color
     */
    private void setUnabledColor() {
        if (needThemeColor) {
            setTextColor(unabledColor);
        }
    }


    public void startTicker() {
        tickerHandler.startTicker();
    }

    public void setCompletionListener(CountdownButton.OnCompletionListener listener) {
        completionListener = listener;
    }

    public int getTextEnableColor() {
        return textEnableColor;
    }

    public void setTextEnableColor(int textEnableColor) {
        this.textEnableColor = textEnableColor;
        // The new color is reapplied at once, but only when needThemeColor is set and the theme
        // has a color.
        setThemeColor();
    }
}
