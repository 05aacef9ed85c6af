/*
 * Button that runs a countdown through a TickerHandler. When the ticker starts, it keeps its
 * current label as the enabled text, disables itself and shows a retry message with the remaining
 * value; it updates that message on each tick, and on completion it restores the label and
 * notifies a listener. The retry text is formatted locally with String.format or, when
 * multilingual mode is on, looked up through the i18n helper with the remaining value under
 * "time". Text color switches between unabledColor and the custom or theme enable color only when
 * needThemeColor is set. Re-enabling is left to setButtonEnabled.
 */
package com.meituan.epassport.base.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.extra.TickerHandler;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {
    private TickerHandler tickerHandler;
    private String enableText;
    private OnCompletionListener completionListener;
    private ColorStateList textEnableColors;
    /**
     * Placeholder map reused for the i18n lookup; it is cleared before each use so only "time" is
     * present.
     */
    private HashMap map = new HashMap();


    //不可用时的文字内容
    String unabledText;
    //不可用时的颜色
    @ColorInt int unabledColor;
    //是否需要使用主题色
    boolean needThemeColor;

    /**
     * Skips initParam, so unabledText stays null and needThemeColor false until they are set.
     */
    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context,attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context,attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParam(context,attrs);
        init();
    }

    private void initParam(Context context, AttributeSet attrs) {
        if (attrs == null){
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton);
        unabledText = a.getString(R.styleable.CountdownButton_ep_unabled_text);
        needThemeColor = a.getBoolean(R.styleable.CountdownButton_ep_needThemeColor,false);
        unabledColor = a.getColor(R.styleable.CountdownButton_ep_unabled_color,getResources().getColor(R.color.epassport_color_grey));
        a.recycle();
    }

    protected void init() {
        // Covers the constructor that skips initParam; a configured fully transparent color (value
        // 0) is also replaced by grey.
        if (unabledColor == 0){
            unabledColor = getResources().getColor(R.color.epassport_color_grey);
        }

        tickerHandler = new TickerHandler(new TickerHandler.TickerHandlerListener() {
            @Override
            public void onBefore(final long last) {
                // enableText is captured only once, so later countdowns restore the first label;
                // an empty label falls back to the localized get-code text.
                if (TextUtils.isEmpty(enableText)) {
                    enableText = TextUtils.isEmpty(getText()) ? EpassportTextUtils.getI18nText("ep_sdk_get_verification_code", StringUtils.getString(R.string.epassport_retrieve_code)) : getText().toString();
                }
                setEnabled(false);
                // unabledText serves as a format string with the remaining value as its argument;
                // the resource default is used when none is configured.
                unabledText = TextUtils.isEmpty(unabledText)?StringUtils.getString(R.string.epassport_timer_retry):unabledText;
                setUnabledColor();
                if (ParamsManager.INSTANCE.getRequiredParams().getMultilingualEnabled()){
                    map.clear();
                    map.put("time", last);
                    // The i18n lookup receives the locally formatted string as its fallback.
                    setText(EpassportTextUtils.getI18nText("ep_sdk_retry_after_seconds_s",
                            map, String.format(Locale.getDefault(), unabledText, last)));
                } else {
                    setText(String.format(Locale.getDefault(), unabledText, last));
                }
            }

            @Override
            public void onComplete() {
                // The listener runs before the label is restored, and the button stays disabled
                // until setButtonEnabled is called.
                if (completionListener != null) {
                    completionListener.onComplete();
                }
                setText(enableText);
                setThemeColor();
            }

            @Override
            public void onNext(long last) {
                unabledText = TextUtils.isEmpty(unabledText)?StringUtils.getString(R.string.epassport_timer_retry):unabledText;
                setUnabledColor();
                if (ParamsManager.INSTANCE.getRequiredParams().getMultilingualEnabled()){
                    map.clear();
                    map.put("time", last);
                    setText(EpassportTextUtils.getI18nText("ep_sdk_retry_after_seconds_s",
                            map, String.format(Locale.getDefault(), unabledText, last)));
                } else {
                    setText(String.format(Locale.getDefault(), unabledText, last));
                }
            }
        });

        setThemeColor();
    }

    public void setButtonEnabled() {
        // Re-enables only after the ticker has stopped, so calls made during a countdown are
        // ignored.
        if (tickerHandler.isStopped() && !isEnabled()) {
            setEnabled(true);
        }
    }

    private void setThemeColor() {
        if (needThemeColor) {
            // A color set through setTextEnableColor takes priority over the theme color.
            if (textEnableColors != null) {
                setTextColor(textEnableColors);
            } else {
                setTextColor(BizThemeManager.THEME.getSendSmsThemeColor());
            }
        }
    }

    private void setUnabledColor(){
        if (needThemeColor){
            setTextColor(unabledColor);
        }
    }

    public void startTicker() {
        tickerHandler.startTicker();
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface OnCompletionListener {
        void onComplete();
    }

    public ColorStateList getTextEnableColors() {
        return textEnableColors;
    }

    public void setTextEnableColor(@ColorInt int textEnableColor) {
        textEnableColors = ColorStateList.valueOf(textEnableColor);
        setThemeColor();
    }

    public void setTextEnableColor(ColorStateList textEnableColors) {
        this.textEnableColors = textEnableColors;
        setThemeColor();
    }

    /**
     * 是否需要使用主题色
     */
    public void setNeedThemeColor(boolean needThemeColor) {
        // Does not recolor at once; the new flag applies at the next color change.
        this.needThemeColor = needThemeColor;
    }

}
