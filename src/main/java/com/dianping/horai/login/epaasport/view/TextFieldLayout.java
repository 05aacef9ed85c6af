/*
 * Vertical form container that keeps its confirm button disabled until every visible text field
 * inside it holds text. After inflation it collects EditTexts nested up to three levels down,
 * picks a Button among its direct children, disables that button and attaches a watcher to each
 * field. Each watcher recounts all the collected fields on every edit, so a field hidden or shown
 * later is judged by its visibility at the time of the edit.
 */
package com.dianping.horai.login.epaasport.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meituan.epassport.base.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFieldLayout extends LinearLayout {

    private List<EditText> editTexts = new ArrayList<>();
    private Button confirmButton;
    /**
     * Sets how many levels below this layout are searched for fields. Direct children count as
     * level 1, so a field wrapped in two nested groups is found and one wrapped in three is not.
     */
    private static final int MAX_DEPTH = 3;

    public TextFieldLayout(Context context) {
        super(context);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public TextFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAfterInflate();
        initBackGround();
    }

    private void initAfterInflate() {
        // Forced to vertical whatever orientation the XML sets.
        setOrientation(LinearLayout.VERTICAL);
        findAllEditText(this, 1);
        findInnerDirectButton(this);
        if (confirmButton != null) {
            initButtonAction();
        }
    }

    private void initBackGround() {
        ViewUtils.setButtonBackground(confirmButton);
    }

    public boolean isIndditMode() {
        return true;
    }

    private void findAllEditText(ViewGroup layout, int depth) {
        if (depth <= MAX_DEPTH) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof EditText) {
                    editTexts.add((EditText) child);
                }
                if (child instanceof ViewGroup) {
                    findAllEditText((ViewGroup) child, depth + 1);
                }
            }
        }
    }

    /**
     * Checks direct children only and keeps the last Button found. A button inside a nested group
     * is therefore not wired up, and no watchers are attached.
     */
    private void findInnerDirectButton(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button) {
                confirmButton = (Button) child;
            }
        }
    }

    private void initButtonAction() {
        // The button starts disabled and only changes when some field's text changes, so fields
        // prefilled before this point do not enable it.
        confirmButton.setEnabled(false);
        if (!this.editTexts.isEmpty()) {
            for (EditText editText : this.editTexts) {
                // Every watcher shares the same list, so an edit in any field re-evaluates all of
                // them.
                editText.addTextChangedListener(new InnerTextWatcher(editTexts));
            }
        }
    }

    private class InnerTextWatcher implements TextWatcher {

        private List<EditText> mEditTexts;

        InnerTextWatcher(List<EditText> editTexts){
            this.mEditTexts = editTexts;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEditTexts != null && !mEditTexts.isEmpty()) {
                List<EditText> showTexts = new ArrayList<>();
                for (EditText et : mEditTexts) {
                    if (et.isShown()) {
                        showTexts.add(et);
                    }
                }
                // Counts the visible, non-empty fields. With three fields, one gone and two
                // filled, this gives 2 of 2 and enables the button; with two visible fields and
                // one filled, it gives 1 of 2 and disables it.
                int length = 0;
                for (EditText et : showTexts) {
                    if (!TextUtils.isEmpty(et.getText())) {
                        length++;
                    }
                }
                // The length != 0 check leaves the button unchanged when no field is visible,
                // since 0 == 0 would otherwise enable it.
                if (confirmButton != null && length != 0 && length == showTexts.size()) {
                    confirmButton.setEnabled(true);
                }
                if (confirmButton != null && length < showTexts.size()) {
                    confirmButton.setEnabled(false);
                }
            }
        }
    }
}
