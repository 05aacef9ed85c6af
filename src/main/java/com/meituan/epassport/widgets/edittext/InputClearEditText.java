/*
 * Extends the multi-drawable edit text with a trailing clear icon that appears only while the
 * field is enabled and holds text. Each refresh builds three parallel arrays and hands them to
 * setRightCompoundDrawables: the drawables from getIcons, a width/height pair per drawable from
 * getIconSize, and a click listener per drawable from getOnDrawableClickListeners. Refreshes run
 * at construction, after every text change and on each focus change, and losing focus hides the
 * icon. A tap on the icon calls the listener set through setOnClearIconClickListener, or empties
 * the text when no listener is set.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.epassport.R;

import java.util.ArrayList;

public class InputClearEditText extends MultipleDrawableEditText {
    /**
     * Pixel size for the clear icon, read from icet_iconWidth and icet_iconHeight in init when XML
     * attributes are given; otherwise the base class default stays.
     */
    private int iconWidth = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private int iconHeight = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private Drawable clearIcon;
    private OnClickListener onClearIconClickListener;
    private OnClickListener onClearIconClickListenerProxy;
    private ArrayList<Drawable> icons;

    public InputClearEditText(Context context) {
        super(context);
        init(null);
    }

    public InputClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InputClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.InputClearEditText);
            iconWidth = ta.getDimensionPixelSize(R.styleable.InputClearEditText_icet_iconWidth,
                    DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            iconHeight = ta.getDimensionPixelSize(R.styleable.InputClearEditText_icet_iconHeight,
                    DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            ta.recycle();
        }

        clearIcon = getContext().getResources().getDrawable(R.drawable.epassport_selector_clear_text);
        // The proxy must exist before the first getOnDrawableClickListeners call below, or the
        // clear icon's slot would get a null listener.
        onClearIconClickListenerProxy = new onClearIconClickListenerProxyImpl();
        Drawable[] compoundDrawables = getIcons();
        setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the icon appears with the first typed character and
                // goes away when the text becomes empty; focus is not checked on this path.
                Drawable[] compoundDrawables = getIcons();
                setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners
                        (compoundDrawables));
            }
        });
    }

    public void setOnClearIconClickListener(OnClickListener onClearIconClickListener) {
        this.onClearIconClickListener = onClearIconClickListener;
    }

    /**
     * One list is reused across calls, but each call returns a new array. Example: enabled with
     * text "ab" gives [clearIcon]; empty text or a disabled field gives a zero-length array.
     */
    private Drawable[] getIcons() {
        if (icons == null) {
            icons = new ArrayList<>();
        }
        icons.clear();

        if (!TextUtils.isEmpty(getText().toString()) && isEnabled()) {
            icons.add(clearIcon);
        }
        Drawable[] drawablesArr = new Drawable[icons.size()];
        drawablesArr = icons.toArray(drawablesArr);
        return drawablesArr;
    }

    /**
     * Returns null rather than an empty array when there are no drawables. Drawables are matched
     * by reference, so only the clearIcon instance gets the attribute size and any other drawable
     * keeps its intrinsic size.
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
                result[i][0] = iconWidth;
                result[i][1] = iconHeight;
            } else {
                result[i][0] = d.getIntrinsicWidth();
                result[i][1] = d.getIntrinsicHeight();
            }
        }
        return result;
    }

    private OnClickListener[] getOnDrawableClickListeners(Drawable[] drawables) {
        if (drawables == null || drawables.length <= 0) {
            return null;
        }
        // Index i of the result pairs with index i of the drawables, so the clear icon's position
        // gets the proxy.
        OnClickListener[] result = new OnClickListener[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] == clearIcon) {
                result[i] = onClearIconClickListenerProxy;
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Drawable[] compoundDrawables;
        if (focused) {
            compoundDrawables = getIcons();
        } else {
            // With an empty array both helpers return null, which removes the right-hand icons
            // while the field is unfocused.
            compoundDrawables = new Drawable[0];
        }
        setRightCompoundDrawables(compoundDrawables, getIconSize(compoundDrawables), getOnDrawableClickListeners(compoundDrawables));
    }

    /**
     * Reads onClearIconClickListener at click time, so the listener can be replaced later without
     * rebuilding the drawables.
     */
    private class onClearIconClickListenerProxyImpl implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (onClearIconClickListener != null) {
                onClearIconClickListener.onClick(view);
            } else {
                // setText fires afterTextChanged, which then drops the icon because the text is
                // now empty.
                setText("");
            }
        }
    }

}
