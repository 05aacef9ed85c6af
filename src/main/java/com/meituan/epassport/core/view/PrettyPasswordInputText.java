/*
 * A password field whose eye toggle uses its own open and closed eye icons. setChecked stores the
 * state, swaps the icon and calls eyeAction, which switches between plain and masked text and
 * keeps the cursor at the end.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.meituan.epassport.R;

/**
 * Description :  password entry
 */
public class PrettyPasswordInputText extends PasswordInputText {

    public PrettyPasswordInputText(Context context) {
        super(context);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // checked is an inherited field, so the base class sees the same state.
        this.checked = checked;
        int resourceId = this.checked ? R.drawable.epassport_pretty_open_eye_icon : R.drawable.epassport_pretty_close_eye_icon;
        setToggleDrawable(getResources().getDrawable(resourceId));
        // The same flag is passed on, so the icon and the masking always match.
        eyeAction(checked);
    }

    // true shows the password as plain text, false hides it
    @Override
    protected void eyeAction(boolean checked) {
        if (checked) {
            // HideReturnsTransformationMethod shows the typed characters and only hides carriage
            // returns.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // move the cursor to the end after toggling
        Editable etext = getText();
        // Empty text has no end to move to, so it is skipped.
        if (!TextUtils.isEmpty(etext)) {
            Selection.setSelection(etext, etext.length());
        }
    }
}
