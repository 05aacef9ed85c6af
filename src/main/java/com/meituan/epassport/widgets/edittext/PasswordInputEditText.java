/*
 * Builds a password field whose trailing icons are an optional clear icon followed by an optional
 * eye icon that switches the text between masked and visible. getIcons picks the drawables, and
 * getIconSize and getOnDrawableClickListeners build size and listener arrays matched by index; all
 * three go to setRightCompoundDrawables. Refreshes run at construction, after each text change,
 * when showClearIcon or showEyeIcon changes, on focus changes, and through refreshDrawable for
 * subclasses. The shared flag isShownText picks which eye drawable is shown and, through maskText,
 * the input type. Taps reach the caller's listeners through two proxies that fall back to clearing
 * the text or toggling the mask.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.epassport.R;

import java.util.ArrayList;

public class PasswordInputEditText extends MultipleDrawableEditText {
    /**
     * Sizes come from the piet_ attributes in init; the shown pair applies to both eye drawables.
     */
    private int iconClearWidth = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private int iconClearHeight = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private int iconShownWidth = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private int iconShownHeight = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;

    private Drawable clearIcon;
    private Drawable hideIcon;
    /**
     * Protected so a subclass can swap in its own visible-state drawable and then call
     * refreshDrawable; isShownText is protected for the same reason.
     */
    protected Drawable shownIcon;
    private OnClickListener onClearIconClickListener;
    private OnClickListener onShownIconClickListener;
    private OnClickListener onClearIconClickListenerProxy;
    private OnClickListener onShownIconClickListenerProxy;

    private ArrayList<Drawable> icons;
    protected boolean isShownText = false;
    /**
     * Both flags start true and change only through their setters, which refresh the icons only
     * when the value actually changes.
     */
    private boolean showClearIcon = true;
    private boolean showEyeIcon = true;

    public PasswordInputEditText(Context context) {
        super(context);
        init(null);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setOnClearIconClickListener(OnClickListener onClearIconClickListener) {
        this.onClearIconClickListener = onClearIconClickListener;
    }

    public void setOnShownIconClickListener(OnClickListener onShownIconClickListener) {
        this.onShownIconClickListener = onShownIconClickListener;
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordInputEditText);
            iconClearWidth = ta.getDimensionPixelSize(R.styleable.PasswordInputEditText_piet_iconClearWidth, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            iconClearHeight = ta.getDimensionPixelSize(R.styleable.PasswordInputEditText_piet_iconClearHeight, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            iconShownWidth = ta.getDimensionPixelSize(R.styleable.PasswordInputEditText_piet_iconShownWidth, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            iconShownHeight = ta.getDimensionPixelSize(R.styleable.PasswordInputEditText_piet_iconShownHeight, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            isShownText = ta.getBoolean(R.styleable.PasswordInputEditText_piet_isShownText, false);
            ta.recycle();
        }

        clearIcon = getContext().getResources().getDrawable(R.drawable.epassport_selector_clear_text);
        hideIcon = getContext().getResources().getDrawable(R.drawable.epassport_pretty_close_eye_icon);
        shownIcon = getContext().getResources().getDrawable(R.drawable.epassport_pretty_open_eye_icon);
        // Computed before the proxies exist, which works because listeners are built only in the
        // call below, after both proxies are assigned.
        Drawable[] compoundDrawables = getIcons();

        onClearIconClickListenerProxy = new OnClearIconClickListenerProxyImpl();
        onShownIconClickListenerProxy = new OnOnShownIconClickListenerProxyImpl();

        setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
        // refresh is true here, so the initial mask from piet_isShownText is applied even to a
        // disabled view.
        maskText(isShownText, true);

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Drawable[] compoundDrawables = getIcons();
                setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners
                        (compoundDrawables));
            }
        });
    }

    /**
     * With refresh false, a disabled view keeps its current input type. After the switch the
     * cursor is placed after the last character; empty text skips that step.
     */
    protected void maskText(boolean isShown, boolean refresh) {
        if (!isEnabled() && !refresh) {
            return;
        }

        // 0x91: visible password text, 0x81: hidden password text
        if (isShown) {
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable etxt = this.getText();
        if (!TextUtils.isEmpty(etxt)) {
            Selection.setSelection(etxt, etxt.length());
        }
    }

    private Drawable[] getIcons() {
        if (icons == null) {
            icons = new ArrayList<Drawable>();
        }
        icons.clear();

        // A disabled field shows no icons at all, neither clear nor eye.
        if (!isEnabled()) {
            return icons.toArray(new Drawable[0]);
        }

        // Order is fixed, clear icon first and then the eye. Example: enabled, text "ab", both
        // flags true and masked gives [clearIcon, hideIcon]; with empty text it gives [hideIcon].
        if (!TextUtils.isEmpty(getText().toString()) && showClearIcon) {
            icons.add(clearIcon);
        }
        if (showEyeIcon) {
            if (isShownText) {
                icons.add(shownIcon);
            } else {
                icons.add(hideIcon);
            }
        }
        Drawable[] drawablesArr = new Drawable[icons.size()];
        drawablesArr = icons.toArray(drawablesArr);
        return drawablesArr;
    }

    /**
     * Returns null when there are no drawables. Matching is by reference against the current
     * fields, so a shownIcon replaced by a subclass still gets the shown size.
     */
    private int[][] getIconSize(Drawable[] drawables) {
        if (drawables == null || drawables.length <= 0) {
            return null;

        }
        int[][] result = new int[drawables.length][];
        for (int i = 0; i < drawables.length; i++) {
            Drawable d = drawables[i];
            result[i] = new int[2];
            if (d == clearIcon) {
                result[i][0] = iconClearWidth;
                result[i][1] = iconClearHeight;
            } else if (d == hideIcon || d == shownIcon) {
                result[i][0] = iconShownWidth;
                result[i][1] = iconShownHeight;
            } else {
                result[i][0] = d.getIntrinsicWidth();
                result[i][1] = d.getIntrinsicHeight();
            }
        }
        return result;
    }

    /**
     * Both eye drawables map to the same proxy, so one handler serves either state.
     */
    private OnClickListener[] getOnDrawableClickListeners(Drawable[] drawables) {
        if (drawables == null || drawables.length <= 0) {
            return null;
        }
        OnClickListener[] result = new OnClickListener[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] == clearIcon) {
                result[i] = onClearIconClickListenerProxy;
            } else if (drawables[i] == hideIcon || drawables[i] == shownIcon) {
                result[i] = onShownIconClickListenerProxy;
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public boolean isShowClearIcon() {
        return showClearIcon;
    }

    public void setShowClearIcon(boolean showClearIcon) {
        if (this.showClearIcon != showClearIcon) {
            this.showClearIcon = showClearIcon;
            Drawable[] compoundDrawables = getIcons();
            setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
        }
    }

    public boolean isShowEyeIcon() {
        return showEyeIcon;
    }

    public void setShowEyeIcon(boolean showEyeIcon) {
        if (this.showEyeIcon != showEyeIcon) {
            this.showEyeIcon = showEyeIcon;
            Drawable[] compoundDrawables = getIcons();
            setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
        }
    }

    /**
     * Lets subclasses rebuild the icons after they change shownIcon or isShownText directly.
     */
    protected void refreshDrawable() {
        Drawable[] compoundDrawables = getIcons();
        setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Drawable[] compoundDrawables;
        // getIcons also refills the icons field, which the branch below then edits in place.
        compoundDrawables = getIcons();
        // On losing focus only the clear icon is dropped and the eye stays. Example: [clearIcon,
        // hideIcon] becomes [hideIcon].
        if (!focused && icons.contains(clearIcon)) {
            icons.remove(clearIcon);
            Drawable[] drawablesArr = new Drawable[icons.size()];
            drawablesArr = icons.toArray(drawablesArr);
            compoundDrawables = drawablesArr;
        }
        setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
    }

    private class OnClearIconClickListenerProxyImpl implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps on a disabled field are ignored here, before any listener is consulted.
            if (!isEnabled()) {
                return;
            }
            if (onClearIconClickListener != null) {
                onClearIconClickListener.onClick(view);
            } else {
                setText("");
            }
        }
    }

    private class OnOnShownIconClickListenerProxyImpl implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The caller's listener is used only while the view is enabled. Otherwise the proxy
            // flips isShownText itself, and because refresh is false, maskText changes the input
            // type only if the view is enabled.
            if (onShownIconClickListener != null && isEnabled()) {
                onShownIconClickListener.onClick(view);
            } else {
                isShownText = !isShownText;
                maskText(isShownText, false);
            }

        }
    }
}
