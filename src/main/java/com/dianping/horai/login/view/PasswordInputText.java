/*
 * Password field with an eye icon on the right that switches between masked and plain text,
 * exposed through Checkable where checked means the password is visible. Each constructor lets the
 * parent build the field, then wires the icon to toggle and applies the masked input type that
 * matches the unchecked start state.
 */
package com.dianping.horai.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.dianping.horai.login.R;
import com.dianping.horai.login.epaasport.view.InputClearText;

public class PasswordInputText extends InputClearText implements Checkable {

    protected boolean checked;

    public PasswordInputText(Context context) {
        super(context);
        init();
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnRightCompoundDrawableListen(v -> toggle());
        eyeAction(this.isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Checked shows the open-eye icon and unchecked the closed one, so the icon follows the
        // visibility state set below.
        int resourceId = this.checked ? R.drawable.icon_pwd_see : R.drawable.icon_pwd_unsee;
        setToggleDrawable(getResources().getDrawable(resourceId));
        eyeAction(checked);
    }

    protected void eyeAction(boolean recover) {
        if (recover) {
            setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
        } else {
            setInputType(
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the caret, so it is put back after the last character;
        // an empty field is skipped.
        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
