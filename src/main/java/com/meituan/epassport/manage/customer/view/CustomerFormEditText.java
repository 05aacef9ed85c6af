/*
 * Builds a labelled form input from a horizontal or vertical layout: an EditText with a label,
 * clear button, divider line, error text and optional left and right slots. A TextWatcher toggles
 * bold text and the clear button, hides the error while typing and, when style is PHONE, rewrites
 * the text with StringUtils.formatPhoneCode. The formated flag makes sure the nested change from
 * that rewrite is not formatted again. A focus listener drives the divider, the keyboard and a
 * transparent full-size overlay in the root view; the overlay is built in onWindowFocusChanged,
 * and a tap on it outside the input area clears focus. checkValid and setErrorViewState control
 * the error text.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import com.meituan.epassport.base.utils.KeyBoardUtil;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;

/**
 * 通用编辑输入框
 */
public class CustomerFormEditText extends FrameLayout {
    /**
     * 类型-电话号码
     */
    private static final int PHONE = 0;
    /**
     * Sentinel for unset values: style, mOrientation and a missing maxLength attribute all use it.
     */
    private static final int DEFAULT = -1;
    EditText input;
    EditTextChange textChangeListener;
    OnEditTextFocusChangeListener changeListener;
    TextView labelView;
    TextView lineView;
    View clearView; //清楚文本按钮
    TextView errorView;
    String mLabel;
    /**
     * While style is PHONE it flips on each change: set before the reformatting setText, then
     * cleared by the nested callback that setText fires.
     */
    boolean formated; //true 表示 设置了文本后，会引发 onTextChanged 回调， 我们不回调
    FrameLayout addLeftViewLayout;
    FrameLayout addRightViewLayout;
    /**
     * When false, the container is made focusable at init; when true, only once the input first
     * gains focus.
     */
    boolean editFocus;
    boolean isBold;
    StatisticsListener statisticsListener;
    //切换输入框type，手机号加空格
    int style = DEFAULT;
    //处理设置了加粗，点击其他地方，输入框还有文字，此时Input的焦点，不一定代表的实际的focus，
    //因此主要采用在父view中，添加一个空白View事件的方式，来监听点击事件
    ViewGroup mViewRoot;
    /**
     * Transparent overlay added to mViewRoot while the input has focus; null until the window
     * first gains focus.
     */
    View emptyView;
    int mOrientation = DEFAULT;

    public CustomerFormEditText(Context context) {
        this(context, null);
    }

    public CustomerFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerFormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * mOrientation属性：
     * 0 水平
     * 其他 垂直方向
     */
    private void init(Context context, AttributeSet attrs) {
        // Defaults when an attribute is absent: inputType TYPE_NULL, maxLength DEFAULT, divider
        // visible, not bold, multi-line. Every value is copied out before recycle().
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);
        mLabel = typedArray.getString(R.styleable.EPassportFormEditText_ep_edit_label);
        String error = typedArray.getString(R.styleable.EPassportFormEditText_ep_error);
        int inputType = typedArray.getInt(R.styleable.EPassportFormEditText_android_inputType, InputType.TYPE_NULL);
        String hint = typedArray.getString(R.styleable.EPassportFormEditText_android_hint);
        int maxLength = typedArray.getInt(R.styleable.EPassportFormEditText_android_maxLength, DEFAULT);
        editFocus = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_editFocus, false);
        boolean lineVisible = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_lineVisible, true);
        isBold = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_isBold, false);
        boolean singleLine = typedArray.getBoolean(R.styleable.EPassportFormEditText_android_singleLine, false);
        mOrientation = typedArray.getInt(R.styleable.EPassportFormEditText_ep_orientation, DEFAULT);
        typedArray.recycle();

        if (mOrientation == 0) {
            LayoutInflater.from(context).inflate(R.layout.customer_form_edit_text_horizontal_layout, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.customer_form_edit_text_layout, this, true);
        }

        if (!editFocus) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        // These ids must exist in both layouts; only the side slots are null-checked (in
        // addLeftView and addRightView), the rest are used directly.
        labelView = (TextView) findViewById(R.id.label);
        input = (EditText) findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorView = (TextView) findViewById(R.id.error_message);
        lineView = (TextView) findViewById(R.id.edit_divider_line);
        addLeftViewLayout = (FrameLayout) findViewById(R.id.left_add_view_layout);
        addRightViewLayout = (FrameLayout) findViewById(R.id.right_add_view_layout);
        if (lineVisible) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
        lineView.setSelected(false);
        labelView.setText(mLabel);
        input.setInputType(inputType);
        input.setHint(hint);
        errorView.setText(error);
        if (singleLine) {
            //设置单行，限制行数为1行
            input.setSingleLine();
            input.setMaxLines(1);
            input.setHorizontallyScrolling(true);
            //不可纵向滚动
            input.setVerticalScrollBarEnabled(false);
        } else {
            //多行
            input.setSingleLine(false);
            // Multi-line input shows at most three lines and scrolls vertically beyond that.
            input.setMaxLines(3);
            input.setHorizontallyScrolling(false);
            //可纵向滚动
            input.setVerticalScrollBarEnabled(true);
        }

        // Only a positive maxLength adds a LengthFilter; 0 or the -1 default sets an empty filter
        // array, so length is unlimited and any earlier filters are replaced.
        if (maxLength > 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            input.setFilters(filters);
        } else {
            input.setFilters(new InputFilter[]{});
        }
        input.setTypeface(Typeface.DEFAULT);
        initListener();
    }

    /**
     * 设置底部下划线显隐
     */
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text drops the bold face and hides the clear button whatever the focus.
                if (TextUtils.isEmpty(s)) {
                    if (isBold) {
                        input.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(GONE);
                } else {
                    if (isBold) {
                        input.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // The clear button appears only while the input has focus, matching the focus
                    // listener's rule.
                    if (input.isFocused()) {
                        clearView.setVisibility(VISIBLE);
                    }
                    if (input.isFocused() && errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                    }
                    String originString = getText();
                    String result = null;
                    if (style == PHONE) {
                        result = StringUtils.formatPhoneCode(originString);
                    }
                    // The first callback of a user edit formats; the nested callback caused by
                    // input.setText finds formated true and only resets it.
                    if (style == PHONE && !formated) {
                        //按照格式拼接完成后，重新设置文本
                        formated = true;
                        // On a null result formated stays true, so the next callback resets it
                        // instead of formatting.
                        if (result == null) {
                            return;
                        }
                        input.setText(result);
                        //设置文本后，输入框会重新获得焦点，接下来处理光标的位置
                        final int position = start + count;
                        if (position < result.length() && position < s.length()) {
                            if (before > 0) {
                                int tempPos = position - 1;
                                if (tempPos >= 0 && result.charAt(tempPos) == ' ') {
                                    input.setSelection(tempPos);
                                } else {
                                    input.setSelection(position);
                                }
                            } else {
                                int tempPos = position - 1;
                                if (tempPos >= 0 && result.charAt(tempPos) == ' ') {
                                    input.setSelection(position + 1);
                                } else {
                                    input.setSelection(position);
                                }
                            }
                        } else {
                            // When position reaches the end of either string, the cursor goes to
                            // the shorter of the old and new lengths.
                            if (result.length() > s.length()) {
                                input.setSelection(s.length());
                            } else {
                                input.setSelection(result.length());
                            }
                        }
                    } else if (formated) {
                        formated = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged for the same edit, so for PHONE this
                // move to the end replaces the cursor set above.
                if (style == PHONE && input.getText() != null) {
                    input.setSelection(input.getText().length());
                }
                if (textChangeListener == null) {
                    return;
                }
                textChangeListener.afterTextChange(s);
            }
        });

        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (changeListener != null) {
                    changeListener.onEditTextFocusChange(hasFocus);
                }
                if (hasFocus && statisticsListener != null) {
                    statisticsListener.addStatistics();
                }
                // The clear button shows only when the input both has text and has focus.
                boolean show = false;
                if (!TextUtils.isEmpty(input.getText()) && hasFocus) {
                    show = true;
                }
                clearView.setVisibility(show ? VISIBLE : GONE);
                if (hasFocus) {
                    lineView.setSelected(true);
                    if (errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(GONE);
                    }

                    // With editFocus set, the container becomes focusable only from the first time
                    // the input gains focus.
                    if (editFocus) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                    }
                    //外理当非输入框的超大空白点击事件没监听时，系统直接
                    //切到另外个输入框，而输入框本身点击没有焦点的情况
                    //事件可以直接传到下一个输入框，此时不会在此处调用
                    //hideKeyboard
                    input.requestFocus();
                    KeyBoardUtil.showKeyboard(input);
                    // Skipped until onWindowFocusChanged has cached the root and built the
                    // overlay; the matching removeView runs on focus loss.
                    if (emptyView != null && mViewRoot != null) {
                        mViewRoot.addView(emptyView);
                    }

                } else {
                    lineView.setSelected(false);
                    input.clearFocus();
                    KeyBoardUtil.hideKeyboard(input);
                    if (emptyView != null && mViewRoot != null) {
                        mViewRoot.removeView(emptyView);
                    }
                }
            }
        });

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, whose empty branch hides this button and
                // removes bold.
                input.setText("");
            }
        });

        // Returns false so the touch still reaches normal handling after focus is cleared.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShouldHideInput(v, event, getContext())) {
                    input.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * 得到输入的数据
     */
    public String getText() {
        // Never returns null, so callers such as checkValid can call string methods directly.
        if (input.getText() == null) {
            return "";
        }
        return input.getText().toString();
    }

    public EditText getEditText() {
        return input;
    }

    /**
     * 获得label
     */
    public String getTextLabel() {
        return mLabel;
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public void setLabelViewText(String text) {
        labelView.setText(text);
    }

    public void setErrorMsg(String error) {
        errorView.setText(error);
    }

    public void setContentViewHint(String hint) {
        input.setHint(hint);
    }

    public void addLeftView(View view) {
        if (addLeftViewLayout == null) {
            return;
        }
        addLeftViewLayout.setVisibility(VISIBLE);
        addLeftViewLayout.addView(view);
    }

    public void addRightView(View view) {
        if (addRightViewLayout == null) {
            return;
        }
        addRightViewLayout.setVisibility(VISIBLE);
        addRightViewLayout.addView(view);
    }

    /**
     * 电话号码类型时，去掉空格后须为11位
     */
    public boolean checkValid() {
        // Text must be non-empty; for PHONE it must also have exactly 11 characters once spaces
        // are removed, so "123 4567 8901" passes. A failure marks the input selected and shows the
        // error; a pass hides the error.
        boolean isValide = !StringUtils.isEmpty(getText());
        if (isValide && style != DEFAULT) {
            if (style == PHONE) {
                isValide = getText().replace(" ", "").length() == 11;
            }
        }
        if (!isValide) {
            input.setSelected(true);
            errorView.setVisibility(VISIBLE);
        }
        if (isValide) {
            if (errorView.getVisibility() == VISIBLE) {
                errorView.setVisibility(GONE);
            }
        }
        return isValide;
    }

    /**
     * 设置错误提示状态
     */
    public void setErrorViewState(boolean visible) {
        if (visible) {
            errorView.setVisibility(VISIBLE);
        } else {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * 检查是否为空
     */
    public boolean checkIsEmpty() {
        // True exactly when StringUtils.isBlank accepts the current text.
        if (StringUtils.isBlank(getText())) {
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The root is cached again on every window focus gain, while the overlay is built only
            // once.
            mViewRoot = (ViewGroup) this.getRootView();
            if (emptyView == null) {
                emptyView = new View(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT with a transparent background lets the overlay cover the whole root
                // invisibly and catch taps anywhere outside the field.
                emptyView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                emptyView.setLayoutParams(params);
                // Tests the touch against this whole field, not only the input; returning false
                // leaves the touch to the views beneath.
                emptyView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isShouldHideInput(CustomerFormEditText.this, event, getContext())) {
                            KeyBoardUtil.hideKeyboard(input);
                            input.clearFocus();
                        }
                        return false;
                    }
                });
            }
        }
    }

    //目前只用于处理加粗后，点击空白处时键盘未及时收起时，做特殊处理；点击位于输入区域之外时返回true
    boolean isShouldHideInput(View v, MotionEvent event, Context context) {
        //得到当前焦点位置的坐标值,离控件上边缘
        int[] outLocation = new int[]{0, 0};
        // Compares the event's x and y with v's window location. The accepted region runs strictly
        // from the right edge of the label to v's right edge and strictly between v's top and
        // bottom. For v at (0,100), 300 by 50, with an 80-wide label, a touch at (150,120) gives
        // false and one at (50,120) gives true.
        v.getLocationInWindow(outLocation);
        int leftTopY = outLocation[1];
        int rightDownY = leftTopY + v.getHeight();
        int leftTopX = outLocation[0];
        int rightDownX = leftTopX + v.getWidth();
        int labelX = leftTopX + labelView.getWidth();
        if ((event.getX() > labelX) && (event.getX() < rightDownX)
                && (event.getY() > leftTopY)
                && (event.getY() < rightDownY)) {
            return false;
        }
        return true;
    }

    public void hideSoftKeyBoard(MotionEvent event) {
        // Tests against the input's own bounds, though the label width is still subtracted from
        // its left edge.
        if (isShouldHideInput(input, event, getContext())) {
            input.clearFocus();
        }
    }

    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener focusChangeListener) {
        this.changeListener = focusChangeListener;
    }


    public void setStatisticsListener(StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    public void setTextChangeListener(EditTextChange textChangeListener) {
        this.textChangeListener = textChangeListener;
    }


    /**
     * Receives the Editable after every change, including the nested change made by phone
     * formatting.
     */
    public interface EditTextChange {
        void afterTextChange(Editable editable);
    }

    public interface OnEditTextFocusChangeListener {
        void onEditTextFocusChange(boolean hasFocus);
    }

    /**
     * Called each time the input gains focus.
     */
    public interface StatisticsListener {
        void addStatistics();
    }
}
