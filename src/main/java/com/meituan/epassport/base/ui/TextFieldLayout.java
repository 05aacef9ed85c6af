/*
 * A vertical layout that enables its confirm button only when every visible EditText inside it
 * holds text. After inflation it collects EditTexts nested up to three levels below itself and
 * takes a Button from its direct children. It disables that button and gives each field a watcher
 * that re-checks all visible fields after each edit. It also applies the shared button background
 * through ViewUtils.
 */
package com.meituan.epassport.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

@SuppressWarnings("unused")
public class TextFieldLayout extends LinearLayout {
    /**
     * The layout itself is depth 1, so EditTexts are found among its children, grandchildren and
     * great-grandchildren; deeper fields are not collected.
     */
    private static final int MAX_DEPTH = 3;

    private List<EditText> editTexts = new ArrayList<>();
    private Button confirmButton;

    public boolean isIndditMode() {
        return true;
    }

    public TextFieldLayout(Context context) {
        super(context);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once the children exist, because both searches walk them.
        initAfterInflate();
        initBackGround();
    }

    private void initAfterInflate() {
        setOrientation(LinearLayout.VERTICAL);

        findAllEditText(this, 1);
        // Only direct children are checked, and if several are Buttons the last one is kept.
        findInnerDirectButton(this);

        if (confirmButton == null) {
            // With no button, no watchers are attached.
            return;
        }

        initButtonAction();
    }

    private void initBackGround() {
        ViewUtils.setButtonBackground(confirmButton);
    }

    private void findAllEditText(ViewGroup layout, int depth) {

        if (depth > MAX_DEPTH) {
            return;
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof EditText) {
                editTexts.add((EditText) view);
            }

            if (view instanceof ViewGroup) {
                findAllEditText((ViewGroup) view, depth + 1);
            }
        }
    }

    private void findInnerDirectButton(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof Button) {
                confirmButton = (Button) view;
            }
        }
    }

    private void initButtonAction() {
        // The button stays disabled until the fields are filled.
        confirmButton.setEnabled(false);
        if (editTexts.isEmpty()) {
            return;
        }
        for (EditText editText : editTexts) {
            // Each field gets its own watcher, but all watchers share the same list, so any edit
            // re-checks every field.
            editText.addTextChangedListener(new InnerTextWatcher(editTexts));
        }
    }

    private class InnerTextWatcher implements TextWatcher {

        private List<EditText> mEditTexts;

        InnerTextWatcher(List<EditText> editTexts) {
            mEditTexts = editTexts;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (mEditTexts == null || mEditTexts.isEmpty()) {
                return;
            }

            int actualCount = 0;
            List<EditText> actualEditTexts = new ArrayList<>();
            for (EditText e : mEditTexts) {
                // isShown is false for a field that is hidden itself or sits inside a hidden
                // ancestor, so such fields do not count.
                if (e.isShown()) {
                    actualEditTexts.add(e);
                }
            }
            for (EditText e : actualEditTexts) {
                if (!TextUtils.isEmpty(e.getText())) {
                    actualCount++;
                }
            }

            // For example, with two shown fields: both filled gives 2 == 2 and the button is
            // enabled, while one empty gives 1 < 2 and it is disabled. With no field shown both
            // counts are 0, neither branch runs and the button keeps its state.
            if (confirmButton != null && actualCount != 0 && actualCount == actualEditTexts.size()) {
                confirmButton.setEnabled(true);
            }

            if (confirmButton != null && actualCount < actualEditTexts.size()) {
                confirmButton.setEnabled(false);
            }
        }

    }

}
