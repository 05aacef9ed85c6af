/*
 * An input field whose right-side drawable toggles password visibility. A tap on the drawable
 * flips the checked flag, and setChecked then swaps the eye icon and switches the input type
 * between visible and masked text. The flag starts false, so init leaves every new field masked.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.meituan.epassport.base.R;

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
        // init sets only the input type and not the icon; the toggle drawable is first set when
        // setChecked runs.
        setOnRightCompoundDrawableListen(view -> toggle());
        eyeAction(isChecked());
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Checked means the text is shown, so it gets the show-password icon; unchecked gets the
        // hide-password icon.
        int drawableId = this.checked ? R.drawable.epassport_account_ic_show_password : R.drawable.epassport_account_ic_hide_password;
        setToggleDrawable(getResources().getDrawable(drawableId));

        eyeAction(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    protected void eyeAction(boolean checked) {
        if (checked) {
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        Editable editable = getText();
        if (!TextUtils.isEmpty(editable)){
            // Puts the cursor after the last character, so it sits at the end of the text after
            // the input type changes.
            Selection.setSelection(editable,editable.length());
        }
    }

}
