/*
 * A password field that uses the pretty eye icons and masks text by changing the transformation
 * method, leaving the input type as it is. The PasswordInputText constructors call init, which
 * calls the eyeAction override here, so every new field starts with the password transformation.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;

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
        this.checked = checked;
        // Checked shows the open-eye icon together with unmasked text.
        int drawableId = this.checked ? R.drawable.epassport_pretty_open_eye_icon : R.drawable.epassport_pretty_close_eye_icon;
        setToggleDrawable(getResources().getDrawable(drawableId));

        eyeAction(checked);
    }

    @Override
    protected void eyeAction(boolean checked) {
        if (checked) {
            // HideReturnsTransformationMethod shows the real characters, while
            // PasswordTransformationMethod replaces them with dots.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)){
            Selection.setSelection(editable,editable.length());
        }
    }
}
