/*
 * Compound login input: a horizontal row made of an optional country-code label, an EditText, a
 * password eye toggle and a quick-clear button, configured from LoginEditText styleable
 * attributes. The constructor reads the attributes, builds each child, installs input filters and
 * focus handling, adds the children in row order, and finally creates the underline paint. The
 * inner EditText has a single focus listener that fans out to a list. The list's first entry,
 * installed during init, recolors the underline and shows or hides the eye and clear buttons.
 * Callers read and write the text, add listeners, request focus with the keyboard, and enable or
 * disable editing.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginEditText extends LinearLayout {

    /**
     * These values match the login_edit_imeOptions attribute; any other value falls back to
     * IME_ACTION_NEXT.
     */
    public static final int ACTION_NEXT = 0;
    public static final int ACTION_DONE = 1;
    /**
     * These values match the login_edit_input_type attribute, with 0 meaning email. Any unknown
     * value gives plain text.
     */
    public static final int PHONE = 1;
    public static final int TEXT_PASSWORD = 2;
    private static final int TEXT_EMAIL_ADDRESS = 0;

    /**
     * Set to true once showSoftInput succeeds from obtainFocus's layout listener, and never reset.
     * After that, the listener stops asking for the keyboard.
     */
    private boolean initKeyboardDown = false;
    private OnCountryCodeClickListener onCountryCodeClickListener;

    /**
     * These attribute flags decide whether the eye and clear buttons appear while the field has
     * focus.
     */
    private boolean haveEye;

    private boolean haveClear;


    private ImageView mClearBtn;


    private ImageView mEyeBtn;

    private EditText editText;


    /**
     * Holds the code without a plus sign, for example "86"; the label then shows "+86".
     */
    private String defaultCountryCode;


    private String mHint;


    private int mInputType;


    private String mDefaultText;


    private int mImeOptions;


    private boolean mFocusable;

    /**
     * Zero or a negative value means no length limit.
     */
    private int mMaxLength;

    private Paint mLinePaint;

    private TextView mCountryCodeBtn;

    /**
     * Entries are called in the order they were added, by the single focus listener set on
     * editText.
     */
    private List<View.OnFocusChangeListener> focusChangeListenerList = new ArrayList<>();

    private boolean onFocusChange;

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initPaint();
    }


    /**
     * Only the label text changes. The label and its divider are part of the row only if a
     * non-empty code was present at construction.
     */
    public void setCountryCode(String countryCode) {
        this.defaultCountryCode = countryCode;
        mCountryCodeBtn.setText("+" + countryCode);
    }

    public String getCountryCode() {
        return this.defaultCountryCode;
    }


    public void setOnFocusChange(boolean onFocusChange) {
        this.onFocusChange = onFocusChange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stopY = getMeasuredHeight();
        float stopX = getMeasuredWidth();
        // The underline runs from the left edge, 0.5dp above the bottom, to the bottom-right
        // corner. It is drawn before the children, and its color is switched by the focus listener
        // installed in init.
        canvas.drawLine(0, getMeasuredHeight() - Utils.dp2px(getContext(), 0.5f), stopX, stopY, mLinePaint);
        super.onDraw(canvas);
    }

    public LoginEditText(Context context) {
        this(context, null);
    }

    private void init(final Context context, AttributeSet attrs) {
        // A ViewGroup skips onDraw by default; without this call the underline would never be
        // drawn.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginEditText);
        haveEye = a.getBoolean(R.styleable.LoginEditText_login_edit_have_eye, false);
        haveClear = a.getBoolean(R.styleable.LoginEditText_login_edit_have_quick_clear, false);

        haveEye = a.getBoolean(R.styleable.LoginEditText_login_edit_have_eye, false);
        haveClear = a.getBoolean(R.styleable.LoginEditText_login_edit_have_quick_clear, false);

        mDefaultText = a.getString(R.styleable.LoginEditText_login_edit_text);
        mHint = a.getString(R.styleable.LoginEditText_login_edit_hint);

        defaultCountryCode = a.getString(R.styleable.LoginEditText_login_country_code);

        // When an attribute is absent, IME defaults to next, input type to email, focusable to
        // false and max length to 0.
        mImeOptions = a.getInt(R.styleable.LoginEditText_login_edit_imeOptions, ACTION_NEXT);
        mInputType = a.getInt(R.styleable.LoginEditText_login_edit_input_type, TEXT_EMAIL_ADDRESS);

        mFocusable = a.getBoolean(R.styleable.LoginEditText_login_edit_focusable, false);
        mMaxLength = a.getInt(R.styleable.LoginEditText_login_edit_length, 0);

        a.recycle();

        // The children must exist before the filters, focus listeners and layoutView touch them.
        initCountryCodeBtn(context);
        intEditText(context);
        initEyeBtn(context);
        initClearBtn(context);

        // intEditText may already have set a length-only filter. This call replaces the whole
        // filter array, so the final filters are SpaceFilter followed by an optional LengthFilter.
        InputFilter filters[] = mMaxLength > 0
                ? new InputFilter[]{new SpaceFilter(), new InputFilter.LengthFilter(mMaxLength)}
                : new InputFilter[]{new SpaceFilter()};
        editText.setFilters(filters);

        //添加对输入清空和显示眼睛图标对监听
        addFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mLinePaint.setColor(getResources().getColor(R.color.dx_sso_colorAccent));
                    mEyeBtn.setVisibility(haveEye ? VISIBLE : GONE);
                    mClearBtn.setVisibility(haveClear ? VISIBLE : GONE);
                    invalidate();
                } else {
                    mEyeBtn.setVisibility(GONE);
                    mClearBtn.setVisibility(GONE);
                    mLinePaint.setColor(getResources().getColor(R.color.line_color));
                    invalidate();
                }
            }
        });

        //用户设置的焦点监听回调
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListenerList != null) {
                    for (OnFocusChangeListener onFocusChangeListener : focusChangeListenerList) {
                        onFocusChangeListener.onFocusChange(v, hasFocus);
                    }
                }
            }
        });


        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so password fields get no copy, cut or paste menu. This is decided once from the
        // attribute; toggling the eye does not change it.
        if (mInputType == TEXT_PASSWORD) {
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
        layoutView(context);
    }

    public void addFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusChangeListenerList.add(onFocusChangeListener);
    }


    /**
     * The order of the addView calls sets the left-to-right order. The EditText has weight 1 with
     * wrap-content width, so it takes the leftover space and pushes the eye and clear buttons to
     * the right end. The divider is 0.5dp wide, inset 10dp at top and bottom, with an 8dp gap
     * before the EditText.
     */
    private void layoutView(Context context) {
        if (!TextUtils.isEmpty(defaultCountryCode)) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mCountryCodeBtn, layoutParams);
            View view = new View(context);
            view.setBackgroundColor(getResources().getColor(R.color.line_color));
            MarginLayoutParams lineLayoutParams = new MarginLayoutParams((int) Utils.dp2px(context, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            lineLayoutParams.rightMargin = (int) Utils.dp2px(context, 8);
            lineLayoutParams.topMargin = (int) Utils.dp2px(context, 10);
            lineLayoutParams.bottomMargin = (int) Utils.dp2px(context, 10);
            addView(view, lineLayoutParams);
        }


        LayoutParams editParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editParam.weight = 1;
        addView(editText, editParam);

        LayoutParams eyeParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mEyeBtn, eyeParam);


        LayoutParams quickClearParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mClearBtn, quickClearParam);

    }

    private void initCountryCodeBtn(Context context) {
        mCountryCodeBtn = new TextView(context);
        int padding = (int) Utils.dp2px(context, 13);
        mCountryCodeBtn.setPadding(padding, 0, padding, 0);
        mCountryCodeBtn.setGravity(Gravity.CENTER_VERTICAL);
        mCountryCodeBtn.setText("+" + defaultCountryCode);
        mCountryCodeBtn.setTextColor(getResources().getColor(R.color.color_666666));
        mCountryCodeBtn.setTextSize(20);
        // The arrow is drawn to the right of the code text at its minimum intrinsic size, with a
        // 2dp gap.
        Drawable countryCodeArrow = getResources().getDrawable(R.drawable.ic_country_code_arrow);
        if (countryCodeArrow != null) {
            countryCodeArrow.setBounds(0, 0, countryCodeArrow.getMinimumWidth(), countryCodeArrow.getMinimumHeight());
            mCountryCodeBtn.setCompoundDrawables(null, null, countryCodeArrow, null);
            mCountryCodeBtn.setCompoundDrawablePadding((int) Utils.dp2px(context, 2));
        }
        mCountryCodeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCountryCodeClickListener != null) {
                    onCountryCodeClickListener.onCountryCodeClick();
                }
            }
        });
    }

    private void initClearBtn(final Context context) {
        mClearBtn = new ImageView(context);
        // This gravity applies to the LinearLayout itself, centering all children vertically.
        setGravity(Gravity.CENTER_VERTICAL);
        mClearBtn.setImageResource(R.drawable.ic_input_quick_clear);
        mClearBtn.setVisibility(GONE);
        int padding = (int) Utils.dp2px(context, 8);
        mClearBtn.setPadding(padding, padding, padding, padding);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires any TextWatchers added through addTextChangeListener,
                // then hands the field to Utils.showKeyBoard.
                editText.setText("");
                Utils.showKeyBoard(context, editText, 0);
            }

        });
    }

    private void initEyeBtn(Context context) {
        mEyeBtn = new ImageView(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mEyeBtn.setImageResource(R.drawable.ic_eye_close);
        int padding = (int) Utils.dp2px(context, 8);
        mEyeBtn.setPadding(padding, padding, padding, padding);
        mEyeBtn.setVisibility(GONE);
        mEyeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the input type: anything other than exactly
                // text-class plus password-variation counts as visible. A field built as
                // TEXT_PASSWORD starts masked, so the first tap shows plain text with the open-eye
                // icon, and the next tap masks it again.
                if (editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEyeBtn.setImageResource(R.drawable.ic_eye_close);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    mEyeBtn.setImageResource(R.drawable.ic_eye_open);
                }
                // Puts the caret back at the end of the text after the input type switch.
                editText.setSelection(editText.getText().length());
            }

        });
    }

    private void intEditText(Context context) {
        editText = new EditText(context);

        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint(mHint);
        if (!TextUtils.isEmpty(mDefaultText)) {
            editText.setText(mDefaultText);
        }
        editText.setHintTextColor(Color.parseColor("#3D000000"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setMaxLines(1);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setBackground(null);

        if (mInputType == TEXT_EMAIL_ADDRESS) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        } else if (mInputType == PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

        } else if (mInputType == TEXT_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The field is focusable only when the login_edit_focusable attribute is true.
        editText.setFocusable(mFocusable);

        if (mImeOptions == ACTION_NEXT) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (mImeOptions == ACTION_DONE) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // This length-only filter is later replaced by the array that init sets after this method
        // returns.
        if (mMaxLength > 0) {
            InputFilter filters[] = {new InputFilter.LengthFilter(mMaxLength)};
            editText.setFilters(filters);
        }
    }

    class SpaceFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // String.equals is true here only when source is a String equal to a single space;
            // that insertion is then replaced with nothing. Returning null keeps the input as
            // typed, so a pasted "a b" passes through unchanged.
            if (" ".equals(source)) {
                return "";
            }
            return null;
        }
    }

    private void initPaint() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(getResources().getColor(R.color.line_color));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The value is also kept as mDefaultText, and the caret moves to the end of the new text.
     */
    public void setText(String defaultText) {
        mDefaultText = defaultText;
        if (editText != null) {
            editText.setText(defaultText);
            editText.setSelection(editText.getText().length());
        }
    }

    public String getText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }


    /**
     * Disabling clears haveClear, and nothing sets it back, so after re-enabling, focus no longer
     * shows the clear button. The eye flag is left as it was.
     */
    public void editEnable(boolean enable) {
        editText.setEnabled(enable);
        if (!enable) {
            editText.clearFocus();
            haveClear = false;
            mEyeBtn.setVisibility(GONE);
            mClearBtn.setVisibility(GONE);
        }
        invalidate();
    }

    public void obtainFocus() {
        editText.requestFocus();
        // Showing the keyboard can fail before the window is ready. This listener retries on every
        // global layout until showSoftInput returns true; after that it stays registered but does
        // nothing.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initKeyboardDown) {
                    initKeyboardDown = showKeyBoard(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    private boolean showKeyBoard(EditText editText, int flag) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns showSoftInput's result, which is true when the input method accepted the
        // request.
        return imm.showSoftInput(editText, flag);
    }


    public void setOnCountryCodeClickListener(OnCountryCodeClickListener onCountryCodeClickListener) {
        this.onCountryCodeClickListener = onCountryCodeClickListener;
    }

    public interface OnCountryCodeClickListener {
        void onCountryCodeClick();
    }
}
