/*
 * A text field that shows a clear icon at its right edge only while it holds text and is enabled,
 * and hides the icon whenever it loses focus. The icon set is rebuilt during construction, after
 * every text edit and on every focus change, by building three parallel arrays (drawables, sizes,
 * click listeners) whose index i all describe the same icon. The text watcher does not check
 * focus, so an edit while unfocused can show the icon again. A tap on the icon goes through a
 * proxy that calls the client's listener if one is set, or else empties the text.
 */
package com.meituan.epassport.base.widgets;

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

import com.meituan.epassport.base.R;
import com.meituan.epassport.widgets.edittext.MultipleDrawableEditText;

import java.util.ArrayList;

public class InputClearEditText extends MultipleDrawableEditText {

  /**
   * Reused buffer for getIcons; it is cleared on each call, so the result reflects only the
   * current text and enabled state.
   */
  private ArrayList<Drawable> icons;

  /**
   * Optional client hook; when set, it fully replaces the default clearing behaviour.
   */
  private View.OnClickListener onClearIconClickListener;
  /**
   * This proxy is what gets attached to the icon; it reads onClearIconClickListener at click time,
   * so a listener set after construction takes effect without rebuilding the icons.
   */
  private View.OnClickListener onClearIconClickListenerProxy;

  private Drawable clearIcon;
  /**
   * Used only for the clear icon; overridden by the ep_iconWidth and ep_iconHeight attributes when
   * attrs are given.
   */
  private int iconWidth = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
  private int iconHeight = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;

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
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InputClearEditText);
      iconWidth =
          a.getDimensionPixelSize(
              R.styleable.InputClearEditText_ep_iconWidth, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
      iconHeight =
          a.getDimensionPixelSize(
              R.styleable.InputClearEditText_ep_iconHeight, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
      // The TypedArray must be recycled once both dimensions have been read.
      a.recycle();
    }
    clearIcon = getContext().getResources().getDrawable(R.drawable.epassport_selector_clear_text);
    // Must exist before the first setRightCompoundDrawables call, or the listener array would hold
    // a null entry for the clear icon.
    onClearIconClickListenerProxy = new onClearIconClickListenerProxyImpl();

    Drawable[] drawables = getIcons();
    setRightCompoundDrawables(
        drawables, getIconSize(drawables), getOnDrawableClickListeners(drawables));

    addTextChangedListener(
        new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          // After every edit: typing the first character yields [clearIcon], and deleting the last
          // one yields an empty array.
          public void afterTextChanged(Editable editable) {
            Drawable[] drawables = getIcons();
            setRightCompoundDrawables(
                drawables, getIconSize(drawables), getOnDrawableClickListeners(drawables));
          }
        });
  }

  public void setOnClearIconClickListener(View.OnClickListener onClearIconClickListener) {
    this.onClearIconClickListener = onClearIconClickListener;
  }

  /**
   * Returns zero or one element: empty, when the text is empty or the view is disabled; otherwise
   * just clearIcon.
   */
  private Drawable[] getIcons() {
    if (icons == null) icons = new ArrayList<>();
    icons.clear();
    if (!TextUtils.isEmpty(getText().toString()) && isEnabled()) icons.add(clearIcon);
    Drawable[] drawables = new Drawable[icons.size()];
    return icons.toArray(drawables);
  }

  /**
   * Returns null for a null or empty input instead of a zero-length array, matching
   * getOnDrawableClickListeners, so both stay consistent with the drawables array.
   */
  private int[][] getIconSize(Drawable[] drawables) {
    if (drawables != null && drawables.length > 0) {
      final int size = drawables.length;
      int[][] result = new int[size][];
      Drawable temp;
      for (int i = 0; i < drawables.length; i++) {
        temp = drawables[i];
        result[i] = new int[2];
        // index 0 holds the width, index 1 the height
        if (temp == clearIcon) {
          result[i][0] = iconWidth;
          result[i][1] = iconHeight;
        } else {
          result[i][0] = temp.getIntrinsicWidth();
          result[i][1] = temp.getIntrinsicHeight();
        }
      }
      return result;
    }
    return null;
  }

  private OnClickListener[] getOnDrawableClickListeners(Drawable[] drawables) {
    if (drawables != null && drawables.length > 0) {
      OnClickListener[] listeners = new OnClickListener[drawables.length];
      for (int i = 0; i < drawables.length; i++) {
        // Only the clear icon position receives the proxy; every other position stays null.
        if (drawables[i] == clearIcon) listeners[i] = onClearIconClickListenerProxy;
        else listeners[i] = null;
      }
      return listeners;
    }
    return null;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Losing focus always passes an empty array, which hides the icon; gaining focus shows it
    // again if there is text and the view is enabled.
    Drawable[] drawables = focused ? getIcons() : new Drawable[0];
    setRightCompoundDrawables(
        drawables, getIconSize(drawables), getOnDrawableClickListeners(drawables));
  }

  private class onClearIconClickListenerProxyImpl implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // A custom listener replaces setText(""), so the text is cleared only if that listener
      // clears it itself.
      if (InputClearEditText.this.onClearIconClickListener != null)
        InputClearEditText.this.onClearIconClickListener.onClick(v);
      else InputClearEditText.this.setText("");
    }
  }
}
