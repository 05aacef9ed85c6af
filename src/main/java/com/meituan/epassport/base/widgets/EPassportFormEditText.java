/*
 * A FrameLayout form field that wraps an EditText with a label, clear button, error text, divider
 * line and optional left and right view slots, all configured from XML attributes in init. A
 * TextWatcher keeps the clear button and error text in step with the content, can bold non-empty
 * text, and in PHONE style rewrites the input through StringUtils.formatPhoneCode. The formated
 * flag stops the nested setText callback from formatting again. Focus changes drive the divider's
 * selected state and the keyboard, and add or remove a transparent full-size view on the root
 * view. Touches on that view outside the input area clear focus. checkValid shows the error text
 * when the field is empty or, in PHONE style, not 11 characters once spaces are removed.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.KeyBoardUtil;
import com.meituan.epassport.base.utils.StringUtils;

public class EPassportFormEditText extends FrameLayout {

    EditText input;

    /**
     * Called from afterTextChanged on every change, including changes made by the formatting
     * setText.
     */
    EditTextChange textChangeListener;

    TextView labelView;

    FrameLayout addRightViewLayout;

    FrameLayout addLeftViewLayout;

    View clearView;

    TextView errorView;

    TextView lineView;

    String mLabel;

    /**
     * Set just before the formatting setText and cleared by the nested onTextChanged it triggers,
     * so each user edit is formatted once instead of looping.
     */
    boolean formated;

    /**
     * Value of ep_inputStyle: PHONE (0) turns on formatting, caret fixing and the 11-character
     * check; DEFAULT (-1) turns them off.
     */
    int style;
    /**
     * When false, the container is made focusable right away. When true, that only happens the
     * first time the input gains focus.
     */
    boolean editFocus;
    /**
     * When true, the input switches to bold while it has text and back to regular when empty.
     */
    boolean isBold;

    private static final int DEFAULT = -1;

    private static final int PHONE = 0;

    OnEditTextFocusChangeListener changeListener;
    StatisticsListener statisticsListener;

    public EPassportFormEditText(Context context) {
        this(context, null);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EPassportFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);

        mLabel = array.getString(R.styleable.EPassportFormEditText_ep_edit_label);
        String errorText = array.getString(R.styleable.EPassportFormEditText_ep_error);
        // A missing inputType defaults to 0, which is InputType.TYPE_NULL.
        int inputType = array.getInt(R.styleable.EPassportFormEditText_android_inputType, 0);
        String hint = array.getString(R.styleable.EPassportFormEditText_android_hint);
        // -1 marks "not set"; any value of 0 or less leaves the input without a length filter
        // below.
        int maxLength = array.getInt(R.styleable.EPassportFormEditText_android_maxLength, -1);
        style = array.getInt(R.styleable.EPassportFormEditText_ep_inputStyle, DEFAULT);
        editFocus = array.getBoolean(R.styleable.EPassportFormEditText_ep_editFocus, false);
        boolean lineVisible =
                array.getBoolean(R.styleable.EPassportFormEditText_ep_lineVisible, true);
        isBold = array.getBoolean(R.styleable.EPassportFormEditText_ep_isBold, false);
        boolean singleLine =
                array.getBoolean(R.styleable.EPassportFormEditText_android_singleLine, false);

        array.recycle();

        // attachToRoot is true, so the children are added to this FrameLayout and the findViewById
        // calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.epassport_form_edit_text_layout, this, true);
        if (!editFocus) {
            // A focusable container gives focus somewhere to go when the EditText calls
            // clearFocus.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        labelView = (TextView) findViewById(R.id.label);
        input = (EditText) findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorView = (TextView) findViewById(R.id.error_message);
        lineView = (TextView) findViewById(R.id.edit_divider_line);
        addRightViewLayout = (FrameLayout) findViewById(R.id.right_add_view_layout);
        addLeftViewLayout = (FrameLayout) findViewById(R.id.left_add_view_layout);

        if (lineVisible) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
        // The divider starts unselected and is only selected while the input has focus.
        lineView.setSelected(false);
        labelView.setText(mLabel);
        input.setInputType(inputType);
        input.setHint(hint);
        errorView.setText(errorText);

        // Single-line input scrolls horizontally; otherwise the text wraps to at most 3 lines with
        // a vertical scrollbar.
        if (singleLine) {
            input.setSingleLine();
            input.setMaxLines(1);
            input.setHorizontallyScrolling(true);
            input.setVerticalScrollBarEnabled(false);
        } else {
            input.setSingleLine(false);
            input.setMaxLines(3);
            input.setHorizontallyScrolling(false);
            input.setVerticalScrollBarEnabled(true);
        }

        if (maxLength > 0) {
            // Replaces any existing filters, so the XML maxLength is the only limit; without it
            // the filter array is emptied.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            input.setFilters(new InputFilter[]{});
        }

        // Starts in the regular typeface; the watcher bolds it only when isBold is set.
        input.setTypeface(Typeface.DEFAULT);

        initListener();
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
    }

    private void initListener() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and restores the regular typeface.
                if (TextUtils.isEmpty(s)) {
                    if (isBold) {
                        input.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(GONE);
                } else {
                    if (isBold) {
                        input.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // The clear button appears only for a focused field, so setText on an
                    // unfocused field leaves it hidden.
                    if (input.isFocused()) {
                        clearView.setVisibility(VISIBLE);
                    }
                    if (input.isFocused() && errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                    }

                    // The formatted text is computed from the current text on every change in
                    // PHONE style. If formatPhoneCode returns null, the text is left as typed.
                    String phoneCode = null;
                    String phone = getText();
                    if (style == PHONE) {
                        phoneCode = StringUtils.formatPhoneCode(phone);
                    }

                    // 格式化手机号码
                    if (style == PHONE && !formated) {
                        // The flag is set before setText because setText re-enters onTextChanged,
                        // and that nested call takes the else branch and resets it.
                        formated = true;

                        if (phoneCode == null) {
                            return;
                        }

                        input.setText(phoneCode);

                        // Picks a caret position in the reformatted text from the edit's end,
                        // start+count. When deleting next to a space the caret stays before it;
                        // when inserting next to a space it moves past it. For example, with start
                        // 2, count 1 and a space at index 2, an insert puts the caret at 4.
                        if (start + count < phoneCode.length() && start + count < s.length()) {

                            if (before > 0 && start + count - 1 >= 0 && phoneCode.charAt(start + count - 1) == ' ') {
                                input.setSelection(start + count - 1);
                            } else if (start + count - 1 >= 0 && phoneCode.charAt(start + count - 1) == ' ') {
                                input.setSelection(start + count + 1);
                            } else {
                                input.setSelection(start + count);
                            }
                        } else if (phoneCode.length() > s.length()) {
                            input.setSelection(s.length());
                        } else {
                            input.setSelection(phoneCode.length());
                        }
                    } else if (formated) {
                        formated = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so in PHONE style the caret ends up at the end of the
                // text after each change.
                if (style == PHONE && input.getText() != null) {
                    input.setSelection(input.getText().length());
                }

                if (textChangeListener == null) {
                    return;
                }

                textChangeListener.afterTextChange(s);
            }
        });

        input.setOnFocusChangeListener((v, hasFocus) -> {

            // The external listener hears about the change before the keyboard and overlay are
            // updated.
            if (changeListener != null) {
                changeListener.onEditTextFocusChange(hasFocus);
            }

            if (hasFocus) {
                if (null != statisticsListener) {
                    statisticsListener.addStatistics();
                }
            }

            // The clear button is shown only when the field is focused and not empty.
            clearView.setVisibility(
                    !TextUtils.isEmpty(input.getText()) && hasFocus ? VISIBLE : GONE);

            if (hasFocus) {
                lineView.setSelected(true);
                if (errorView.getVisibility() == VISIBLE) {
                    errorView.setVisibility(GONE);
                }
                // For editFocus fields the container becomes focusable only now, so a later
                // clearFocus has somewhere to go.
                if (editFocus) {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                }

                input.requestFocus();
                KeyBoardUtil.showKeyboard(input);
                // mViewRoot and emptyView are created in onWindowFocusChanged, so before the
                // window first gains focus no overlay is added. Losing focus removes it again,
                // which keeps it from being added twice.
                if (null != emptyView && null != mViewRoot) {
                    mViewRoot.addView(emptyView);
                }
            } else {
                lineView.setSelected(false);
                input.clearFocus();
                KeyBoardUtil.hideKeyboard(input);
                if (null != emptyView && null != mViewRoot) {
                    mViewRoot.removeView(emptyView);
                }
            }
        });
        // Clearing goes through the TextWatcher, which then hides this button.
        clearView.setOnClickListener((view) -> input.setText(""));
        // Returns false, so normal touch dispatch continues after focus may have been cleared.
        setOnTouchListener((view, motionEvent) -> {
            if (isShouldHideInput(view, motionEvent, getContext())) {
                input.clearFocus();
            }
            return false;
        });
    }

    public String getText() {
        // Returns an empty string instead of null, which the watcher and checkValid rely on.
        return input.getText() == null ? "" : input.getText().toString();
    }

    public EditText getEditText() {
        return input;
    }

    public String getTextLabel() {
        return mLabel;
    }

    public TextView getLabelTextView() {
        return labelView;
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    /**
     * Key listeners are attached to the inner EditText, which receives the key events, rather than
     * to the container.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public void setLabelViewText(String text) {
        labelView.setText(text);
    }

    public void setErrorMsg(String text) {
        this.errorView.setText(text);
    }

    public void setContentViewHint(String text) {
        this.input.setHint(text);
    }

    public void addRightView(View view) {
        if (addRightViewLayout == null) {
            return;
        }
        addRightViewLayout.setVisibility(VISIBLE);
        // Views are appended to the slot, and the slot stays visible once shown.
        addRightViewLayout.addView(view);
    }

    public void addLeftView(View view) {
        if (addLeftViewLayout == null) {
            return;
        }
        addLeftViewLayout.setVisibility(VISIBLE);
        addLeftViewLayout.addView(view);
    }

    public boolean checkValid() {
        boolean isValid = !StringUtils.isEmpty(this.getText());
        // Only PHONE style adds the length rule: the text with spaces removed must be exactly 11
        // characters, so 10 digits with separators fail.
        if (isValid && style != DEFAULT && style == PHONE) {
            isValid = this.getText().replace(" ", "").length() == 11;
        }

        if (!isValid) {
            // The input is marked selected so its state drawable can show the error.
            input.setSelected(true);
            errorView.setVisibility(VISIBLE);
        }

        // 隐藏错误信息
        if (isValid && errorView.getVisibility() == VISIBLE) {
            errorView.setVisibility(GONE);
        }

        return isValid;
    }

    public void setErrorViewState() {
        errorView.setVisibility(VISIBLE);
    }

    public boolean checkIsEmpty() {
        // Unlike checkValid, this only reports the result and leaves the error view untouched.
        return StringUtils.isBlank(this.getText());
    }

    /**
     * Shared between onWindowFocusChanged, which creates them, and the focus listener, which adds
     * and removes the overlay.
     */
    ViewGroup mViewRoot;
    View emptyView;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // The root is refreshed each time the window gains focus.
            mViewRoot = (ViewGroup) getRootView();
            // 在焦点变化的时候，才会触发，重复添加会报错
            if (emptyView == null) {
                // Created only once; later window-focus changes reuse the same overlay.
                emptyView = new View(getContext());
                ViewGroup.LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                emptyView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                emptyView.setLayoutParams(params);
                // Touches on the overlay outside the input area hide the keyboard and clear focus.
                // Returning false lets the touch fall through to the views underneath.
                emptyView.setOnTouchListener((view, motionEvent) -> {
                    if (isShouldHideInput(EPassportFormEditText.this, motionEvent, getContext())) {
                        KeyBoardUtil.hideKeyboard(input);
                        input.clearFocus();
                    }
                    return false;
                });
            }
        }
    }

    boolean isShouldHideInput(View v, MotionEvent event, Context context) {
        // Filled with v's position in window coordinates.
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();

        // The label's width is excluded from the left edge, so a tap on the label counts as
        // outside. For example, with left 0, label width 100, view width 600, top 200 and height
        // 80, a tap keeps focus only if 100<x<600 and 200<y<280.
        int rLeft = leftTop[0] + labelView.getWidth();
        //保留点击EditText的事件
        return !(event.getX() > rLeft && event.getX() < right
                && event.getY() > top && event.getY() < bottom);
    }

    /**
     * 点击事件传递到EPassportFormEditText时，通过hideSoftKeyBoard方法来隐藏键盘
     */
    public void hideSoftKeyBoard(MotionEvent event) {
        // Hit-testing uses the inner EditText's bounds rather than the whole container's.
        if (isShouldHideInput(input, event, getContext())) {
            input.clearFocus();
        }
    }

    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener editTextFocusChangeListener) {
        changeListener = editTextFocusChangeListener;
    }

    public void setStatisticsListener(StatisticsListener listener) {
        statisticsListener = listener;
    }

    public void setTextChangeListener(EditTextChange editTextChange) {
        textChangeListener = editTextChange;
    }

    public interface OnEditTextFocusChangeListener {
        void onEditTextFocusChange(boolean hasFocus);
    }

    public interface StatisticsListener {
        void addStatistics();
    }

    public interface EditTextChange {
        void afterTextChange(Editable editable);
    }
}
