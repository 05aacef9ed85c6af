/*
 * Turns the password field into a display-only view: it cannot take focus, shows no clear icon,
 * starts with the text visible and uses its own drawable for the visible state. While the view is
 * enabled, eye-icon taps are not toggled locally; they are passed to an OnShownIconClickListener
 * along with the current isShownText value.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.epassport.R;

public class PermissionTextView extends PasswordInputEditText {

    public static final String TAG = "MobileInputEditText";
    private PermissionTextView.OnShownIconClickListener listener;

    public PermissionTextView(Context context) {
        super(context);
        init();
    }

    public PermissionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PermissionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the parent's init, so shownIcon and isShownText are overwritten after the first
     * icon pass; refreshDrawable below rebuilds the icons with the new drawable.
     */
    private void init() {
        shownIcon = getContext().getResources().getDrawable(R.drawable.epassport_account_ic_show_password);
        isShownText = true;
        setCursorVisible(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setShowClearIcon(false);
        // visible password text
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        refreshDrawable();
        // Replaces the parent's toggle while the view is enabled, so those clicks do not flip
        // isShownText themselves.
        setOnShownIconClickListener(view -> {
            if (listener != null) {
                listener.onShownIconClicked(isShownText);
            }
        });
    }

    public PermissionTextView.OnShownIconClickListener getListener() {
        return listener;
    }

    public void setListener(PermissionTextView.OnShownIconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the visibility state at the moment of the click; nothing is reported while no
     * listener is set.
     */
    public interface OnShownIconClickListener {
        void onShownIconClicked(boolean isShownText);
    }
}
