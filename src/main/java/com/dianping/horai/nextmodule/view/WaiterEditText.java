/*
 * An edit field that never opens the soft keyboard on focus and turns off long-press, the
 * text-selection action mode and the context menu. Hardware key presses are not handled by the
 * view, since onKeyDown and onKeyUp return false without calling super. Drag moves are swallowed;
 * other touches go through normal handling while isTextSelectable reports true.
 */
package com.dianping.horai.nextmodule.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class WaiterEditText extends AppCompatEditText {
    private boolean mIsHideInputMethodInterupt = false;

    public WaiterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLongClickable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the selection action mode from starting.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        setShowSoftInputOnFocus(false);
    }

    @Override
    public boolean isTextSelectable() {
        if (mIsHideInputMethodInterupt) {
            return true;
        }
        return super.isTextSelectable();
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so this view does not apply the key and leaves it
        // to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are consumed without reaching super, so dragging does not move the cursor or
        // the selection.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        // The flag is set only for the duration of super.onTouchEvent, so the framework's touch
        // handling sees selectable text; it is reset right after.
        mIsHideInputMethodInterupt = true;
        boolean ret = super.onTouchEvent(event);
        mIsHideInputMethodInterupt = false;

        return ret;
    }
}
