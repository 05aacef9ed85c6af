package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * A code input drawn as a row of boxes, one character a box (ID card or bank card digits).
 * The setters chain; when the last box is filled the complete listener hears true, and false
 * again when a character is removed.
 */
public class TextInputView extends android.support.v7.widget.AppCompatEditText {

    /** Hears the whole input after each change. */
    public interface ContentInputListener {
        void onContentInput(String content);
    }

    /** Hears the enter key. */
    public interface KeyEnterListener {
        void onKeyEnter();
    }

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mFrameColor = 0xff999999;
    private int mFrameAlterColor = 0xff000000;
    private float mFrameBorderWidth = 1f;
    private float mFrameSpace = 20f;
    private float mFrameWidth = 60f;
    private int mLength = 6;
    private int mInputStyleType;
    private boolean mAutoHideIME;
    private boolean mCompleted;
    private ContentInputListener mContentInputListener;
    private IEventParamCallback<Boolean> mInputCompleteListener;
    private KeyEnterListener mKeyEnterListener;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        setCursorVisible(false);
        setBackground(null);
        setSingleLine(true);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged(s.toString());
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (mKeyEnterListener != null) {
                        mKeyEnterListener.onKeyEnter();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void onContentChanged(String content) {
        if (mContentInputListener != null) {
            mContentInputListener.onContentInput(content);
        }
        boolean completed = content.length() >= mLength;
        if (completed != mCompleted) {
            mCompleted = completed;
            if (completed && mAutoHideIME) {
                hideIME();
            }
            if (mInputCompleteListener != null) {
                mInputCompleteListener.onEvent(completed);
            }
        }
        invalidate();
    }

    public TextInputView setFrameColor(int color) {
        mFrameColor = color;
        invalidate();
        return this;
    }

    public TextInputView setFrameAlterColor(int color) {
        mFrameAlterColor = color;
        invalidate();
        return this;
    }

    public TextInputView setFrameBorderWidth(int width) {
        mFrameBorderWidth = width;
        invalidate();
        return this;
    }

    public TextInputView setFrameSpace(int space) {
        mFrameSpace = space;
        requestLayout();
        return this;
    }

    public TextInputView setFrameWidth(int width) {
        mFrameWidth = width;
        requestLayout();
        return this;
    }

    /** Text size in pixels. */
    public TextInputView setTextSize(int px) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    /** 1: the boxes are squares around each character; otherwise an underline a character. */
    public TextInputView inputStyleType(int type) {
        mInputStyleType = type;
        invalidate();
        return this;
    }

    public TextInputView inputType(int type) {
        setInputType(type);
        return this;
    }

    public TextInputView setContentInputListener(ContentInputListener listener) {
        mContentInputListener = listener;
        return this;
    }

    public TextInputView autoHideIMEWhenCompleted(boolean autoHide) {
        mAutoHideIME = autoHide;
        return this;
    }

    public TextInputView autoShowIMEWhenFocused() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(TextInputView.this, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        return this;
    }

    public TextInputView setInputCompleteListener(IEventParamCallback<Boolean> listener) {
        mInputCompleteListener = listener;
        return this;
    }

    public TextInputView setKeyEnterListener(KeyEnterListener listener) {
        mKeyEnterListener = listener;
        return this;
    }

    /** The number of characters (boxes) to enter. */
    public void midTextLength(int length) {
        mLength = length;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        requestLayout();
    }

    public String getFullStr() {
        return getText() == null ? "" : getText().toString();
    }

    public void clearInput() {
        setText("");
    }

    public void recycle() {
        mContentInputListener = null;
        mInputCompleteListener = null;
        mKeyEnterListener = null;
    }

    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Math.max(getMeasuredHeight(), (int) (mFrameWidth + mFrameBorderWidth * 2));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getFullStr();
        float total = mLength * mFrameWidth + (mLength - 1) * mFrameSpace;
        float left = Math.max(0, (getWidth() - total) / 2);
        float top = (getHeight() - mFrameWidth) / 2;
        mFramePaint.setStrokeWidth(mFrameBorderWidth);
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < mLength; i++) {
            float x = left + i * (mFrameWidth + mFrameSpace);
            mFramePaint.setColor(i == text.length() ? mFrameAlterColor : mFrameColor);
            if (mInputStyleType == 1) {
                mRect.set(x, top, x + mFrameWidth, top + mFrameWidth);
                canvas.drawRect(mRect, mFramePaint);
            } else {
                canvas.drawLine(x, top + mFrameWidth, x + mFrameWidth, top + mFrameWidth, mFramePaint);
            }
            if (i < text.length()) {
                float baseline = top + mFrameWidth / 2 - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text.substring(i, i + 1), x + mFrameWidth / 2, baseline, textPaint);
            }
        }
    }
}
