/*
 * Moves the caret to the end of the text whenever the selection collapses to one point, so tapping
 * inside the text still leaves the caret at the end, while dragging out a range keeps it.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class LastInputEditText extends AppCompatEditText {

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context) {
        super(context);
    }

    // Keeps the cursor at the end of the text unless a range is selected
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(getText() == null){
            // With no text object there is no end to move to, so the selection is set to 0.
            setSelection(0);
        }else if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
