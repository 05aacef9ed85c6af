/*
 * An abstract auto-complete input that draws its own decorations and lets the platform draw the
 * text over them. It draws a left icon, a right icon shown only while focused and non-empty, and a
 * bottom line. init reads XML attributes into sizes, bitmaps and paints. The first onDraw with a
 * left icon widens the left padding so typing starts after the icon. Every touch event rebuilds a
 * right-side hit rectangle and claims gestures that start inside it. On release it calls the
 * subclass's onRightBitmapClick, the listener for the platform right compound drawable, or both.
 * That compound drawable is kept apart from the drawn icon and can be hidden or swapped at
 * runtime.
 */
package com.dianping.horai.login.epaasport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dianping.horai.login.R;
import com.meituan.epassport.base.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description：背景为 首部图标 + 文字 + 尾部按钮 + 下划线
 */

public abstract class BasicInputText extends AppCompatAutoCompleteTextView {

    /**
     * Built in init from left_icon_resource_id at most leftMaxIconSize; may be null, and onDraw
     * and the padding step skip it then.
     */
    protected Bitmap leftIconBitmap;
    protected Bitmap rightIconBitmap;
    /**
     * Holds left, top, right and bottom of the right-side touch zone in view pixels, rebuilt at
     * the start of every touch event.
     */
    private float[] rightClickArea;
    /**
     * The right compound drawable from XML, or one set through setToggleDrawable; inflateDrawable
     * installs it only while drawableVisibility is true.
     */
    private Drawable originDrawable;
    /**
     * The drawable actually installed; null when hidden, which makes insideRightCompoundDrawable
     * always return false.
     */
    private Drawable rightCompoundDrawable;
    private boolean drawableVisibility = true;
    Paint bitmapPaint;

    /**
     * compareAndSet turns this on exactly once, so the icon-aware left padding is applied on the
     * first draw only.
     */
    private AtomicBoolean firstSetCursor = new AtomicBoolean(false);

    /* 左侧图标属性 值控制在左右两侧的图标大小 */
    private int leftMaxIconSize;
    /**
     * Gap added to the left icon width and innerPaddingLeft to form cursorLeftPadding.
     */
    private int leftIconPadding;
    /**
     * Kept so the right bitmap can be rebuilt at a new size by setRightIconHalfWidth.
     */
    private int rightIconResourceId;

    /* padding */
    private int innerPaddingLeft;
    /**
     * Side paddings read from XML in initTextPadding and reapplied alongside cursorLeftPadding
     * after the first draw.
     */
    private int innerPaddingRight;
    private int innerPaddingBottom;
    private int innerPaddingTop;

    /* 光标在输入框的位置 */
    private int cursorLeftPadding;

    /* 右侧图标属性 值控制在左右两侧的图标大小 */
    private int rightMaxIconSize;
    /**
     * Space left of the compound drawable; inflateDrawable sets it to 0 whenever the drawable is
     * hidden.
     */
    private int rightIconPadding;
    Paint bottomLinePaint;
    /* 添加底部横线 */
    private int bottomLineLeftPadding;
    /**
     * Used both as the offset of the line from the bottom edge and as its stroke width, with the
     * stroke never thinner than 0.5dp.
     */
    private int bottomLineHeight;
    /**
     * Defaults to true when the attribute is absent.
     */
    private boolean hasBottomLine;
    @ColorInt
    private int bottomLineColor;

    /* 点击区域状态 */
    private boolean clickAreaClicking;
    /**
     * True for a whole gesture that began in the right zone, so its move and up events are
     * consumed even after leaving the zone.
     */
    private boolean clickAreaTouched;

    /**
     * Read from clear_content_first_time (default false) for subclasses; this class itself never
     * reads it.
     */
    protected boolean cleanContentFirstTime; //第一次进入是否清空内容

    /**
     * Receives clicks on the right compound drawable; may be null, in which case those clicks do
     * nothing.
     */
    private OnRightCompoundDrawableListen onRightCompoundDrawableListen;

    /**
     * Guards setRightIconHalfWidth so the right bitmap is resized only once.
     */
    private boolean rightSizeComputed;

    /**
     * Does not call init, so no attributes, paints, bitmaps or IME handling are set up and
     * hasBottomLine stays false.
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

    /**
     * The order matters here. The bitmaps must exist before initTextPadding reads the left icon
     * width. originDrawable must be captured before inflateDrawable resets the compound drawables.
     * initPaint needs the line colour and height read above.
     */
    private void init(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.BasicInputText);
        // Each size falls back to a dimension resource when the attribute is missing: 24dp for
        // both icons and the left gap, 12dp for the right gap and the line indent.
        leftMaxIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_input_left_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightMaxIconSize = a.getDimensionPixelSize(R.styleable.BasicInputText_input_right_max_icon_size,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        leftIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_left_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_24));
        rightIconPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_right_icon_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));
        bottomLineLeftPadding = a.getDimensionPixelSize(R.styleable.BasicInputText_bottom_line_left_padding,
                getResources().getDimensionPixelSize(R.dimen.dp_12));
        bottomLineHeight = a.getDimensionPixelSize(R.styleable.BasicInputText_bottom_line_width,
                ViewUtils.dp2px(getContext(), 0.5f));
        hasBottomLine = a.getBoolean(R.styleable.BasicInputText_has_bottom_line, true);
        bottomLineColor = a.getColor(R.styleable.BasicInputText_bottom_line_color,
                getResources().getColor(R.color.epassport_divider_color));
        // -1 marks no left icon attribute; the right icon instead falls back to the clear icon
        // below.
        int leftIconResourceId = a.getResourceId(R.styleable.BasicInputText_left_icon_resource_id, -1);
        rightIconResourceId = a.getResourceId(R.styleable.BasicInputText_right_icon_resource_id,
                R.drawable.epassport_account_ic_clear_enabled);
        leftIconBitmap = ViewUtils.generateBitmapFromId(getContext(), leftMaxIconSize, leftIconResourceId);
        rightIconBitmap = ViewUtils.generateBitmapFromId(getContext(), rightMaxIconSize, rightIconResourceId);
        cleanContentFirstTime = a.getBoolean(R.styleable.BasicInputText_clear_content_first_time, false);
        a.recycle();

        /* 保存源默认的右边图标 */
        originDrawable = getCompoundDrawables()[2];

        initTextPadding(context, attributeSet);

        initPaint();

        inflateDrawable();

        initImeAction();
    }

    /**
     * On IME_ACTION_GO, clicks the view named as next-focus-forward and consumes the action; any
     * other action, or no such id (-1), returns false so default handling goes on.
     */
    private void initImeAction() {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        if (getNextFocusForwardId() != -1) {
                            getRootView().findViewById(getNextFocusForwardId()).performClick();
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Rebuilds the right bitmap at half the view width, for example 300 for a 600px view; it
     * depends on layout having run, since getWidth is 0 before that.
     */
    private void setRightIconHalfWidth() {
        if (!rightSizeComputed) {
            rightMaxIconSize = getWidth() / 2;
            rightIconBitmap = ViewUtils.generateBitmapFromId(getContext(), rightMaxIconSize, rightIconResourceId);
            rightSizeComputed = true;
        }
    }

    /**
     * Reinstalls only the right compound drawable; the other sides stay null because the left icon
     * is painted by onDraw rather than by the platform.
     */
    public void inflateDrawable() {

        rightCompoundDrawable = drawableVisibility ? originDrawable : null;
        rightIconPadding = !drawableVisibility ? 0 : rightIconPadding;

        /* 设置默认图片，然后自己手动实现 */
        Drawable nullDrawable = null;
        setCompoundDrawablesWithIntrinsicBounds(nullDrawable, nullDrawable, rightCompoundDrawable,
                nullDrawable);
    }

    private void initPaint() {
        /* 绘制左侧bitmap画笔 */
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        /* 绘制底部线的画笔 */
        bottomLinePaint = new Paint();
        bottomLinePaint.setStyle(Paint.Style.FILL);
        bottomLinePaint.setColor(bottomLineColor);
        // Picks the larger of the attribute and 0.5dp, so an attribute of 0 still gives a 0.5dp
        // stroke.
        int lineWidth = bottomLineHeight > ViewUtils.dp2px(getContext(), 0.5f) ? bottomLineHeight : ViewUtils
                .dp2px(getContext(), 0.5f);
        bottomLinePaint.setStrokeWidth(lineWidth);
    }

    /**
     * The generic padding is the fallback for each side: padding 8px with paddingLeft 4px gives
     * left 4 and 8 elsewhere. cursorLeftPadding is leftIconPadding plus icon width plus left
     * padding, for example 72 + 48 + 4 = 124.
     */
    private void initTextPadding(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.padding,
                android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight,
                android.R.attr.paddingBottom});
        int dimensionPixelSize = a.getDimensionPixelSize(0, 0);
        innerPaddingLeft = a.getDimensionPixelSize(1, dimensionPixelSize);
        innerPaddingTop = a.getDimensionPixelSize(2, dimensionPixelSize);
        innerPaddingRight = a.getDimensionPixelSize(3, dimensionPixelSize);
        innerPaddingBottom = a.getDimensionPixelSize(4, dimensionPixelSize);
        int iconWidth = leftIconBitmap != null ? leftIconBitmap.getWidth() : 0;
        cursorLeftPadding = leftIconPadding + iconWidth + innerPaddingLeft;
        a.recycle();
    }

    /**
     * Centres the bitmap vertically, for example (120 - 48) / 2 = 36; the result goes negative
     * when the bitmap is taller than the view.
     */
    private int computeTopPadding(Bitmap bitmap) {
        return (getHeight() - bitmap.getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Adding scrollX to each x keeps the decorations fixed on screen while the text scrolls
        // sideways.
        int scrollX = getScrollX();

        if (leftIconBitmap != null) {
            canvas.drawBitmap(leftIconBitmap, innerPaddingLeft + scrollX,
                    computeTopPadding(leftIconBitmap), bitmapPaint);
        }

        // The right icon appears only with focus and non-empty text; its x is width -
        // rightIconPadding - icon width - compound padding right, for example 600 - 12 - 48 - 0 =
        // 540.
        if ((rightIconBitmap != null) && (!TextUtils.isEmpty(getText())) && hasFocus()) {
            int rightIconWidth = rightIconBitmap.getWidth();
            int width = getWidth();
            int translationLeft = width - rightIconPadding - rightIconWidth - getCompoundPaddingRight();
            canvas.drawBitmap(rightIconBitmap, translationLeft + scrollX,
                    computeTopPadding(rightIconBitmap), bitmapPaint);
        }

        if (hasBottomLine) {
            float startX = bottomLineLeftPadding;
            // Places the line bottomLineHeight above the bottom edge, running from the left indent
            // to getRight().
            float startY = getHeight() - bottomLineHeight;
            float stopX = getRight();
            float stopY = startY;
            canvas.drawLine(startX + scrollX, startY, stopX + scrollX, stopY, bottomLinePaint);
        }
        // Called after the decorations so the text and cursor draw on top of them.
        super.onDraw(canvas);

        // setPadding runs after the first draw because it triggers a new layout and redraw; the
        // flag keeps it from repeating on every frame.
        if (leftIconBitmap != null && firstSetCursor.compareAndSet(false, true)) {
            setPadding(cursorLeftPadding, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 重新计算点击区域
        computeClickArea();

        // Events outside the view bounds skip the right-zone handling but still fall through to
        // the platform check below.
        if (isEnabled() && (event.getY() > 0.0f) && (event.getY() < getHeight())
                && (event.getX() < getWidth())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press in the right zone is consumed without calling super, so it neither
                    // moves the cursor nor starts normal text touch handling.
                    if (isInClickArea(event)) {
                        this.clickAreaClicking = true;
                        this.clickAreaTouched = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the zone cancels the pending click, but the move is still consumed
                    // because the gesture began in the zone.
                    if (clickAreaClicking && !isInClickArea(event)) {
                        this.clickAreaClicking = false;
                    }

                    if (clickAreaTouched) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The two checks are independent, so a release where the icon and compound
                    // regions overlap fires both onRightBitmapClick and the listener.
                    if (clickAreaClicking) {
                        if (hasFocus() && insideRightBitmap(event)) {
                            onRightBitmapClick();
                        }
                        if (insideRightCompoundDrawable(event)) {
                            if (onRightCompoundDrawableListen != null) {
                                onRightCompoundDrawableListen.onClick(BasicInputText.this);
                            }
                        }
                        clickAreaClicking = false;
                    }

                    // Consumes the up event of any gesture that began in the zone, even when the
                    // click was cancelled by moving out.
                    if (clickAreaTouched) {
                        clickAreaTouched = false;
                        return true;
                    } else {
                        clickAreaTouched = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clickAreaTouched = false;
                    clickAreaClicking = false;
                    break;
            }
        }
        // getOffsetForPosition returns -1 when there is no text layout; only then is the event
        // refused instead of passed to the platform.
        if (getOffsetForPosition(event.getX(), event.getY()) >= 0) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    protected abstract void onRightBitmapClick();

    /**
     * Starts at the zone's left edge. When a right compound drawable adds padding, the area ends
     * half of rightIconPadding past the icon, for example 452 + 48 + 6 = 506; otherwise it runs to
     * the view's right edge. A missing icon counts as width 0.
     */
    protected boolean insideRightBitmap(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float left = rightClickArea[0];
        float right = getCompoundPaddingRight() != getPaddingRight() ?
                (left + getRightIconWidth() + rightIconPadding / 2f) : getWidth();
        /* 图标可能存在为0的情况 */
        return new RectF(left, 0, right, rightClickArea[3]).contains(eventX, eventY);
    }

    /**
     * Starts 2px left of half of rightIconPadding before the compound region and ends at the
     * zone's right edge; with width 600, compound padding 60 and gap 12 that gives left 600 - 60 -
     * 6 - 2 = 532. The halving uses integer division.
     */
    private boolean insideRightCompoundDrawable(MotionEvent event) {
        if (rightCompoundDrawable == null) {
            return false;
        }
        float right = rightClickArea[2];
        float left = getWidth() - getCompoundPaddingRight() - rightIconPadding / 2 - 2;
        return new RectF(left, 0, right, rightClickArea[3]).contains(event.getX(), event.getY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The left edge backs off from the right by the gap, compound padding, icon width and 4px: 600
     * - 12 - 60 - 48 - 4 = 476. The zone spans the full view height.
     */
    private void computeClickArea() {
        rightClickArea = new float[4];
        float left = getWidth() - rightIconPadding - getCompoundPaddingRight() - getRightIconWidth() - 4f;
        float right = getWidth();
        float top = 0f;
        float bottom = getHeight();
        rightClickArea[0] = left;
        rightClickArea[1] = top;
        rightClickArea[2] = right;
        rightClickArea[3] = bottom;
    }

    /**
     * 是否点击在在可点击的区域内
     *
     * @param event 点击事件
     * @return true 点击在区域内
     */
    private boolean isInClickArea(MotionEvent event) {
        // Guards against a call before computeClickArea has built the array.
        if (rightClickArea == null) {
            return false;
        }

        return new RectF(rightClickArea[0], rightClickArea[1], rightClickArea[2], rightClickArea[3])
                .contains(event.getX(), event.getY());
    }

    private int getRightIconWidth() {
        return rightIconBitmap == null ? 0 : rightIconBitmap.getWidth();
    }

    /**
     * Reinstalls the right drawable at once; hiding it also sets rightIconPadding to 0.
     */
    public void setRightCompoundDrawableVisibility(boolean visibility) {
        this.drawableVisibility = visibility;
        inflateDrawable();
    }

    /**
     * Replaces the drawable kept for the right side and reinstalls it; it shows only while
     * drawableVisibility is true.
     */
    public void setToggleDrawable(Drawable originDrawable) {
        this.originDrawable = originDrawable;
        inflateDrawable();
    }

    public void setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen onRightCompoundDrawableListen) {
        this.onRightCompoundDrawableListen = onRightCompoundDrawableListen;
    }

    /**
     * Called with this view when a release lands on the right compound drawable.
     */
    public interface OnRightCompoundDrawableListen {
        void onClick(View v);
    }
}
