/*
 * A row of mCodeCount numeric boxes for entering a verification code, one character per box. Each
 * box's watcher moves focus forward. Delete clears the current box or steps back to the previous
 * one. A full code pasted into the first box is spread across all boxes. Once the last box holds a
 * character, all boxes are joined and passed to intpuDone. All touches are intercepted and sent to
 * the first empty box with the soft keyboard shown. The keyboard is also requested on layout until
 * a request succeeds.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;

/**
 * 验证码输入框
 */
public class AuthCodeView extends ViewGroup {

    /**
     * Box i is also child view i, because initView adds them in list order.
     */
    private ArrayList<EditText> mEditTextList;
    /**
     * Defaults to 6 and is replaced by the acv_code_count attribute. Later code indexes box 0 and
     * box mCodeCount - 1, so it must be at least 1.
     */
    private int mCodeCount = 6;
    /**
     * Fixed box size in pixels (40dp by 60dp), used for each box's width and height and in
     * onLayout.
     */
    private int mChildWidth = 0;
    private int mChildHeight = 0;
    private OnCodeInputDown mOnCodeInputDown;
    /**
     * Becomes true only when showSoftInput accepts a request, which stops onGlobalLayout from
     * asking again.
     */
    private boolean initKeyboardDown = false;

    /**
     * Called with all boxes' text joined in order.
     */
    public interface OnCodeInputDown {
        void intpuDone(String result);
    }

    public AuthCodeView(Context context) {
        // With null attributes, obtainStyledAttributes returns defaults, so this constructor gives
        // 6 boxes.
        this(context, null);
    }

    public AuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AuthCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Computed before the boxes are built, because setWidth and setHeight use these values.
        mChildWidth = (int) Utils.dp2px(40, getResources().getDisplayMetrics());
        mChildHeight = (int) Utils.dp2px(60, getResources().getDisplayMetrics());
        //初始化参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AuthCodeView);
        mCodeCount = typedArray.getInt(R.styleable.AuthCodeView_acv_code_count, 6);
        //初始化控件数据
        mEditTextList = new ArrayList<>();
        for (int i = 0; i < mCodeCount; i++) {
            EditText editText = new SSOAuthCodeEdit(context);
            editText.setGravity(Gravity.CENTER);
            editText.setMaxLines(1);
            editText.setTextSize(27);
            editText.setTextColor(Color.parseColor("#333333"));
            editText.setBackgroundResource(R.drawable.auth_code_edit_bg);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            //第一个输入框不限长度（可整段粘贴验证码），其余最多1位
            if(i > 0){
                // Only box 0 can take a whole code at once, so the paste-and-spread path in
                // onTextChanged is reached only through box 0.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            }
            editText.setWidth(mChildWidth);
            editText.setHeight(mChildHeight);
            mEditTextList.add(editText);
        }
        typedArray.recycle();
        initView();

    }


    /**
     * 初始化控件
     */
    private void initView() {
        // Listeners are bound before each box is added, so the child order matches mEditTextList.
        for (int i = 0; i < mEditTextList.size(); i++) {
            bindEvent(i);
            addView(mEditTextList.get(i));
        }
        // Fires on every layout pass, and the listener is never removed; the flag alone decides
        // whether the keyboard is requested.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!initKeyboardDown){
                    initKeyboardDown = showKeyBoard(mEditTextList.get(0),InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < mEditTextList.size(); i++) {
            measureChild(getChildAt(i), getMeasuredWidth(), getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 有可能返回负数(当屏幕宽度按dp计算小于控件宽度时)
        int space = mCodeCount > 1 ? (getMeasuredWidth() - mCodeCount * mChildWidth) / (mCodeCount - 1) : 0;
        // Example: a width of 1080 px with 6 boxes of 120 px gives space = (1080 - 720) / 5 = 72.
        // Box i then starts at 192 * i, so box 5 spans 960 to 1080.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout((mChildWidth + space) * i, 0, (mChildWidth + space) * i + mChildWidth, mChildHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only forwards to the superclass.
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 点击时聚焦第一个空的输入框，全部已填时聚焦最后一个
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, but every touch event is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each filled box also focuses the last box, and the first empty box found then takes
            // focus and returns. Example: "1", "2", "" ends with box 2 focused. If every box is
            // filled, the last box keeps focus.
            for (int i = 0; i < mEditTextList.size(); i++) {
                EditText editText = mEditTextList.get(i);
                String text = editText.getText().toString();
                //聚焦第一个空的输入框
                if (TextUtils.isEmpty(text)) {
                    showKeyBoard(editText, 0);
                    return true;
                } else {
                    //聚焦最后一个
                    EditText item = mEditTextList.get(mCodeCount - 1);
                    showKeyBoard(item, 0);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because every touch is intercepted, the boxes never receive taps directly; onTouchEvent
        // alone decides focus.
        return true;
    }

    /**
     * editText事件绑定
     *
     * @param index edit坐标
     */
    private void bindEvent(final int index) {

        try {
            final EditText editText = mEditTextList.get(index);
            // On DEL key-down, a non-empty box is cleared; an empty box clears the previous box
            // and moves focus to it. Returning false lets the box process the key as well.
            editText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    try {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                if (!TextUtils.isEmpty(mEditTextList.get(index).getText())) {
                                    mEditTextList.get(index).setText("");
                                } else {
                                    if ((index) > 0) {
                                        mEditTextList.get(index - 1).setText("");
                                        mEditTextList.get(index - 1).requestFocus();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // Cleared boxes return here, so setText("") from delete handling or
                        // clearCode moves no focus and fires no callback.
                        if (TextUtils.isEmpty(charSequence)) {
                            return;
                        }

                        String authCode = charSequence.toString();
                        int length = charSequence.length();
                        //填充一键输入验证码
                        if (mCodeCount > 1 && length == mCodeCount) {
                            for (int i = 0; i < mEditTextList.size(); i++) {
                                EditText item = mEditTextList.get(i);
                                item.setText(authCode.substring(i, i + 1));
                            }
                        }
                        //输入了单个字符
                        else {
                            // Trims the first box to one character when it holds more than one but
                            // not mCodeCount.
                            if (authCode.length() > 1) {
                                // Setting the trimmed text re-enters this watcher with one
                                // character, which moves focus and checks completion before this
                                // call goes on.
                                editText.setText(authCode.substring(0, 1));
                            }

                            // Focus moves forward from every box except the last.
                            if (index < mEditTextList.size() - 1) {
                                mEditTextList.get(index + 1).requestFocus();
                            }

                            //判断是否全部输入完成
                            if (!TextUtils.isEmpty(mEditTextList.get(mCodeCount - 1).getText())) {
                                // Completion is judged only by the last box. If an earlier box is
                                // empty, the joined result is shorter than mCodeCount.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < mEditTextList.size(); i++) {
                                    stringBuilder.append(mEditTextList.get(i).getText().toString());
                                }

                                if (mOnCodeInputDown != null) {
                                    mOnCodeInputDown.intpuDone(stringBuilder.toString());
                                }
                            }
                        }

                    } catch (Throwable throwable) {
                        // Errors are printed and the input state is left as it is.
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception e) {

        }

    }

    public void setOnCodeInputDown(OnCodeInputDown onCodeInputDown) {
        mOnCodeInputDown = onCodeInputDown;
    }

    /**
     * 清空验证码录入框
     */
    public void clearCode() {
        // Each cleared box hits the watcher's empty-text return, so no completion fires during the
        // reset.
        for (int i = 0; i < mEditTextList.size(); i++) {
            mEditTextList.get(i).setText("");
        }
        mEditTextList.get(0).requestFocus();
        showKeyBoard(mEditTextList.get(0), 0);
    }

    /**
     * 获取验证码拼接字符串
     */
    public String getAuthCode() {
        // Empty boxes add nothing, so the result can be shorter than mCodeCount.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mEditTextList.size(); i++) {
            stringBuilder.append(mEditTextList.get(i).getText().toString());
        }
        return stringBuilder.toString();
    }

    /**
     * 自定义录入焦点
     */
    public void focusAuthCode() {
        showKeyBoard(mEditTextList.get(0), 0);
    }

    /**
     * 让输入框获得焦点并打开软键盘
     *
     * @param state 传给 showSoftInput 的 flags
     * @return 软键盘是否成功显示
     */
    private boolean showKeyBoard(EditText editText, int state) {
        //设置可获得焦点
        editText.requestFocus();
        // showSoftInput's result reports whether the request was accepted; initView stores it in
        // initKeyboardDown.
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(editText, state);
    }
}
