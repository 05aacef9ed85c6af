/*
 * Base input field, built on an auto-complete text box, that paints its own left icon, a right
 * action icon and a bottom divider line, and sends taps on its right end to the subclass hook
 * onRightBitmapClick or to a listener for the right compound drawable. The constructors that take
 * attributes call init, which reads the styled attributes, builds the icon bitmaps, works out the
 * padding that lets text start after the left icon, sets up the paints and installs the keyboard
 * action handler. onDraw places each decoration relative to the current horizontal scroll.
 * onTouchEvent rebuilds the right click area on each event and keeps touches that start there away
 * from normal text editing.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicInputText extends AppCompatAutoCompleteTextView {
    Paint bitmapPaint;
    Paint bottomLinePaint;
    /**
     * Drawn at the left edge; its width also feeds cursorLeftPadding.
     */
    protected Bitmap leftIconBitmap;
    /**
     * Drawn only while the view has focus and holds text; its width sizes the right click area.
     */
    protected Bitmap rightIconBitmap;
    /**
     * 控件的内距
     */
    private int innerPaddingLeft, innerPaddingTop, innerPaddingRight, innerPaddingBottom;
    private int leftIconPadding, rightIconPadding;
    private int cursorLeftPadding;
    private boolean hasBottomLine;
    private int bottomLineLeftPadding, bottomLineHeight;
    @ColorInt
    private int bottomLineColor;
    /**
     * The drawable actually installed on the right: originDrawable while drawableVisibility is
     * true, otherwise null, in which case insideRightCompoundDrawable returns false.
     */
    private Drawable rightCompoundDrawable;
    /**
     * 右侧按钮是否需要显示
     */
    private boolean drawableVisibility = true;
    private int leftMaxIconSize, rightMaxIconSize;
    private int rightIconResourceId;
    //点击事件的范围，四个变量对应左上右下
    private float[] rightClickArea;
    /**
     * clickAreaClicking stays true while a press that began in the right area has not left it;
     * clickAreaTouched stays true for the whole gesture, so every later event of it is consumed.
     */
    private boolean clickAreaClicking, clickAreaTouched;
    /**
     * Right drawable from the layout or from setToggleDrawable, kept so it can be reinstalled when
     * visibility is switched back on.
     */
    private Drawable originDrawable;
    /**
     * 默认是false，使第一次的setText生效后再将cursor设置
     */
    private AtomicBoolean firstSetCursor = new AtomicBoolean(false);

    /**
     * 离开焦点清空输入内容的时候，第一次输入不该清空
     */
    protected boolean cleanContentFirstTime = false;

    /**
     * Skips init, so a view built this way gets no styled attributes, bitmaps, paints, padding or
     * keyboard action handler.
     */
    public BasicInputText(Context context) {
        super(context);
    }

    public BasicInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BasicInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public boolean isDrawableVisibility() {
        return drawableVisibility;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicInputText);
        //左侧图标大小
        leftMaxIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_input_left_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        //右侧图标大小
        rightMaxIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_input_right_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));

        //左侧图标的间距
        leftIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_left_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_24));

        //右侧图标的间距
        rightIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_right_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));

        //bottom line padding
        bottomLineLeftPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_bottom_line_left_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));

        //bottom line width
        bottomLineHeight = a.getDimensionPixelSize(R.styleable.BasicInputText_ep_bottom_line_width,
                ViewUtils.dp2px(getContext(), 0.5f));

        //是否需要底部横线
        hasBottomLine = a.getBoolean(R.styleable.BasicInputText_ep_has_bottom_line, true);

        //横线的颜色
        bottomLineColor = a.getColor(R.styleable.BasicInputText_ep_bottom_line_color,
                getResources().getColor(R.color.epassport_divider_color));

        //左侧图标资源的id
        int leftIconResId = a.getResourceId(R.styleable.BasicInputText_ep_left_icon_resource_id, -1);

        //右侧图标资源的id
        rightIconResourceId = a.getResourceId(R.styleable.BasicInputText_ep_right_icon_resource_id,
                R.drawable.epassport_account_ic_clear_enabled);

        // Built before initTextPadding runs, because cursorLeftPadding uses the left bitmap's
        // width.
        leftIconBitmap = ViewUtils.generateBitmapFromId(getContext(), leftMaxIconSize, leftIconResId);
        rightIconBitmap = ViewUtils.generateBitmapFromId(getContext(), rightMaxIconSize, rightIconResourceId);

        cleanContentFirstTime = a.getBoolean(R.styleable.BasicInputText_ep_clear_content_first_time, false);

        a.recycle();

        // Index 2 of getCompoundDrawables is the right drawable; it must be captured before
        // inflateDrawable replaces all four compound drawables and leaves left, top and bottom
        // null.
        originDrawable = getCompoundDrawables()[2];
        initTextPadding(context, attrs);
        initPaint();
        inflateDrawable();
        initImeAction();
        // On API level Q and above the field is marked as not important for autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void initImeAction() {
        // When the keyboard's Go action fires and a next-focus-forward id is set (View.NO_ID is
        // -1), the view with that id is looked up from the root and clicked, and true consumes the
        // action; any other action falls through to default handling.
        this.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO && getNextFocusForwardId() != -1) {
                getRootView().findViewById(getNextFocusForwardId()).performClick();
                return true;
            }
            return false;
        });
    }

    public void inflateDrawable() {
        // Installs originDrawable on the right when visible and removes it otherwise; hiding also
        // sets rightIconPadding to 0, which moves the right icon and its click area toward the
        // right edge.
        rightCompoundDrawable = drawableVisibility ? originDrawable : null;
        rightIconPadding = drawableVisibility ? rightIconPadding : 0;
        setCompoundDrawablesWithIntrinsicBounds(null, null, rightCompoundDrawable, null);
    }

    /**
     * 初始化paint
     */
    private void initPaint() {
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bottomLinePaint = new Paint();
        bottomLinePaint.setStyle(Paint.Style.FILL);
        bottomLinePaint.setColor(bottomLineColor);
        // The stroke is at least 0.5dp, so a configured width of 0 still draws a line of
        // dp2px(0.5f); the line's y position still uses bottomLineHeight.
        int height = bottomLineHeight > ViewUtils.dp2px(getContext(), 0.5f) ? bottomLineHeight : ViewUtils.dp2px(getContext(), 0.5f);
        bottomLinePaint.setStrokeWidth(height);
    }

    private void initTextPadding(Context context, AttributeSet attrs) {
        //获取原先的padding属性
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom
        });

        int p = a.getDimensionPixelSize(0, 0);      //通用padding，作为各方向的默认值
        // For example, padding=8px with paddingLeft=16px gives left 16 and top, right and bottom
        // 8.
        innerPaddingLeft = a.getDimensionPixelSize(1, p);
        innerPaddingTop = a.getDimensionPixelSize(2, p);
        innerPaddingRight = a.getDimensionPixelSize(3, p);
        innerPaddingBottom = a.getDimensionPixelSize(4, p);

        // Start of the text after the left icon: a 24px icon, 24px icon padding and 16px left
        // padding give 64; it is applied in onDraw, not here.
        cursorLeftPadding = (leftIconBitmap == null ? 0 : leftIconBitmap.getWidth()) + leftIconPadding + innerPaddingLeft;
        a.recycle();
    }


    /**
     * 计算icon距离顶部的间距
     *
     * @param bitmap 需要特殊管理的图标
     */
    private int computeTopPadding(Bitmap bitmap) {
        // Centers the icon vertically: a 48px-high view and a 24px bitmap give 12; the value is
        // negative when the bitmap is taller than the view.
        return (getHeight() - bitmap.getHeight()) / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // When the text scrolls sideways the canvas is translated by the scroll, so adding scrollX
        // keeps the icons and the line fixed on screen.
        int scrollX = getScrollX();

        if (leftIconBitmap != null) {
            canvas.drawBitmap(leftIconBitmap, scrollX + innerPaddingLeft, computeTopPadding(leftIconBitmap), bitmapPaint);
        }

        if (rightIconBitmap != null && !TextUtils.isEmpty(getText()) && hasFocus()) {
            // Puts the icon rightIconPadding to the left of the compound padding area: width 300,
            // compound padding 40, icon padding 12 and a 24px icon give x = 224 at scroll 0.
            int rightIconRealPadding = scrollX + getWidth() - rightIconPadding - rightIconBitmap.getWidth() - getCompoundPaddingRight();
            canvas.drawBitmap(rightIconBitmap, rightIconRealPadding, computeTopPadding(rightIconBitmap), bitmapPaint);
        }

        if (hasBottomLine) {
            float startX = bottomLineLeftPadding;
            float startY = getHeight() - bottomLineHeight;
            float stopX = getRight();
            float stopY = getHeight() - bottomLineHeight;
            canvas.drawLine(startX + scrollX, startY, stopX + scrollX, stopY, bottomLinePaint);
        }

        // Decorations are painted before super.onDraw, so the text and cursor are drawn over them.
        super.onDraw(canvas);

        //如果有设置leftDrawable，优先设置padding
        if (leftIconBitmap != null && firstSetCursor.compareAndSet(false, true)) {
            // compareAndSet lets this run once, after the first frame; setPadding then triggers a
            // new layout with the text shifted past the icon.
            setPadding(cursorLeftPadding, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rebuilt on every event so the area follows changes in size and padding.
        computeClickArea();
        // Only events on an enabled view, strictly inside it vertically and left of its width, go
        // through the right area handling; the others skip straight to the offset check.
        boolean flag = isEnabled() && event.getY() > 0 && event.getY() < getHeight() && event.getX() < getWidth();
        if (flag) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press in the right area is consumed so the text field does not move the
                    // cursor or start a selection.
                    if (isInClickArea(event)) {
                        clickAreaClicking = true;
                        clickAreaTouched = true;
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Acts only if the finger never left the area; the right bitmap hook also
                    // needs focus.
                    if (clickAreaClicking) {
                        if (hasFocus() && insideRightBitmap(event)) {
                            onRightBitmapClick();
                        }

                        if (insideRightCompoundDrawable(event) && onRightCompoundDrawableListen != null) {
                            onRightCompoundDrawableListen.onClick(this);
                        }
                        clickAreaClicking = false;
                    }

                    // The whole gesture that began in the area is consumed, even when the release
                    // lands outside it.
                    if (clickAreaTouched) {
                        clickAreaTouched = false;
                        return true;
                    }
                    clickAreaTouched = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Sliding out cancels the click, but the rest of the gesture is still
                    // consumed.
                    if (clickAreaClicking) {
                        if (!isInClickArea(event)) {
                            clickAreaClicking = false;
                        }
                    }
                    if (clickAreaTouched) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    clickAreaTouched = false;
                    clickAreaClicking = false;
                    break;
                default:
                    break;
            }
        }

        // getOffsetForPosition returns -1 while the text has no layout; such events are reported
        // as not handled.
        int offset = getOffsetForPosition(event.getX(), event.getY());
        if (offset < 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 是否在右侧点击区域内
     */
    protected boolean insideRightBitmap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float rightStart = rightClickArea[0];
        float rightEnd;

        // A right compound drawable makes compound padding larger than plain padding, and the
        // bitmap area then ends half the icon padding past the icon so it stays clear of the
        // drawable: width 300, padding 12, compound 40, icon 24 give 220 to 250. With no drawable
        // the area runs to the full width.
        if (getCompoundPaddingRight() != getPaddingRight()) {
            rightEnd = rightStart + getRightIconWidth() + rightIconPadding / 2.0f;
        } else {
            rightEnd = getWidth();
        }

        RectF r = new RectF(rightStart, 0, rightEnd, rightClickArea[3]);
        return r.contains(x, y);
    }

    private boolean insideRightCompoundDrawable(MotionEvent event) {
        if (rightCompoundDrawable == null) {
            return false;
        }

        float rightEnd = rightClickArea[2];
        // Starts half the icon padding (integer division) plus 2px left of the compound area: with
        // the numbers above, 300 - 40 - 6 - 2 = 252, just past the bitmap area's end at 250, and
        // runs to the view width.
        float rightStart = getWidth() - getCompoundPaddingRight() - (rightIconPadding / 2) - 2;
        RectF r = new RectF(rightStart, 0, rightEnd, rightClickArea[3]);

        return r.contains(event.getX(), event.getY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void computeClickArea() {
        rightClickArea = new float[4];
        // For example, 300 - 12 - 40 - 24 - 4 = 220; the icon width counts as 0 when there is no
        // right bitmap.
        float left = getWidth() - rightIconPadding - getCompoundPaddingRight() - getRightIconWidth() - 4;//4为了扩大点击范围
        float top = 0;
        float right = getWidth();
        float bottom = getHeight();

        rightClickArea[0] = left;
        rightClickArea[1] = top;
        rightClickArea[2] = right;
        rightClickArea[3] = bottom;
    }

    /**
     * 是否进入点击区域
     */
    private boolean isInClickArea(MotionEvent event) {
        // Null only before the first touch event, since onTouchEvent computes the area before
        // calling this.
        if (rightClickArea == null) {
            return false;
        }
        RectF r = new RectF(rightClickArea[0], rightClickArea[1], rightClickArea[2], rightClickArea[3]);
        return r.contains(event.getX(), event.getY());
    }

    /**
     * 右侧图标的宽度
     */
    private int getRightIconWidth() {
        if (rightIconBitmap == null) {
            return 0;
        }
        return rightIconBitmap.getWidth();
    }

    /**
     * 设置右侧按钮是否可见
     */
    public void setRightCompoundDrawableVisibility(boolean visibility) {
        this.drawableVisibility = visibility;
        // The drawable is reapplied at once; hiding also zeroes rightIconPadding, as done in
        // inflateDrawable.
        inflateDrawable();
    }

    /**
     * 右侧按钮点击事件
     */
    protected abstract void onRightBitmapClick();


    public void setToggleDrawable(Drawable drawable) {
        // Replaces the stored drawable, then installs it only if drawableVisibility is true.
        this.originDrawable = drawable;
        inflateDrawable();
    }

    public interface OnRightCompoundDrawableListen {
        void onClick(View view);
    }

    /**
     * Called on release inside the right compound drawable area; while it is null such taps are
     * consumed and nothing else happens.
     */
    private OnRightCompoundDrawableListen onRightCompoundDrawableListen;

    public void setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen onRightCompoundDrawableListen) {
        this.onRightCompoundDrawableListen = onRightCompoundDrawableListen;
    }
}
