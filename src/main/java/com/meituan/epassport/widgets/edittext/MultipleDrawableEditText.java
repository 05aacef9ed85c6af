/*
 * An auto-complete text field that shows a row or column of several images on each of its four
 * sides, with a separate click listener for each image. Each side setter stores the images, sizes,
 * spacing and listeners, and renders them once into a single bitmap through mergeDrawables and
 * initDrawablesRect. It then pushes padding from the overridden getPadding methods into the view,
 * so the text sits clear of the image bands. onDraw positions each merged bitmap by gravity inside
 * its band and records where it landed in the hotspot rect. onTouchEvent checks touches against
 * those hotspots, so click targets match what was last drawn.
 */
package com.meituan.epassport.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.R;

import java.util.Locale;

public class MultipleDrawableEditText extends AppCompatAutoCompleteTextView {
    public static final String TAG = MultipleDrawableEditText.class.getSimpleName();

    public static final boolean IS_DEBUG = false;

    /**
     * These initializers run after the superclass constructor has returned, so getResources() is
     * usable here, and they run before init() in the constructor body, which relies on them as
     * attribute defaults.
     */
    protected final int DRAWABLE_PADDING_DEFAULT = getResources().getDimensionPixelSize(R.dimen.dp_3);
    protected final int DRAWABLE_SPACE_DEFAULT = getResources().getDimensionPixelSize(R.dimen.dp_5);
    protected final int DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT = getResources().getDimensionPixelSize(R.dimen.dp_15);

    /**
     * Source images per side; the getPadding overrides walk these arrays to size each band, and
     * null means the side adds no image widths or heights.
     */
    private Drawable[] lefts;
    private Drawable[] tops;
    private Drawable[] rights;
    private Drawable[] bottoms;

    /**
     * Listeners are matched to images by index; a shorter array or a null entry leaves that image
     * without an action.
     */
    private View.OnClickListener[] leftDrawableListeners;
    private View.OnClickListener[] rightDrawableListeners;
    private View.OnClickListener[] topDrawableListeners;
    private View.OnClickListener[] bottomDrawableListeners;

    /**
     * Each entry is {width, height} in pixels; a null entry makes both padding and merging fall
     * back to the image's intrinsic size, so the two stay in agreement.
     */
    private int[][] leftSize;
    private int[][] rightSize;
    private int[][] topSize;
    private int[][] bottomSize;

    /**
     * Set only when a side has at least one merged image; onDraw draws a side only when its flag
     * is true.
     */
    public boolean multipleDrawableLeft;
    public boolean multipleDrawableRight;
    public boolean multipleDrawableTop;
    public boolean multipleDrawableBottom;

    /**
     * The padding the view had before any image bands, read in init; the overridden getters add
     * the bands on top of it, and it is not changed afterwards.
     */
    private Rect padding;

    /**
     * drawablePadding is the gap between a side's image band and the text, while drawableSpace is
     * the gap between adjacent images on that side.
     */
    private int drawablePaddingLeft = DRAWABLE_PADDING_DEFAULT;
    private int drawableSpaceLeft = DRAWABLE_SPACE_DEFAULT;

    private int drawablePaddingTop = DRAWABLE_PADDING_DEFAULT;
    private int drawableSpaceTop = DRAWABLE_SPACE_DEFAULT;

    private int drawablePaddingRight = DRAWABLE_PADDING_DEFAULT;
    private int drawableSpaceRight = DRAWABLE_SPACE_DEFAULT;

    private int drawablePaddingBottom = DRAWABLE_PADDING_DEFAULT;
    private int drawableSpaceBottom = DRAWABLE_SPACE_DEFAULT;

    /**
     * Default per-image size applied by the short setters to every image on a side.
     */
    private int drawablesWidth = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;
    private int drawablesHeight = DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT;

    private boolean reSize = false;

    private Paint debugPaint;

    /**
     * Every constructor ends in init(); the code-only constructor passes null, so all gaps and
     * sizes keep their resource defaults.
     */
    public MultipleDrawableEditText(Context context) {
        super(context);
        init(null);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Captures the base padding and overrides the gap and size defaults with any mdet_ attributes
     * from XML.
     */
    private void init(AttributeSet attrs) {
        debugPaint = new Paint();
        debugPaint.setColor(Color.RED);
        debugPaint.setStrokeWidth(3f);
        // The super getters are called on purpose, because the overridden ones would add image
        // bands to what must stay the bare base padding.
        padding = new Rect(super.getPaddingLeft(), super.getPaddingTop(), super.getPaddingRight(), super.getPaddingBottom());
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MultipleDrawableEditText);
            drawablePaddingLeft = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingLeft, DRAWABLE_PADDING_DEFAULT);
            drawablePaddingTop = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingTop, DRAWABLE_PADDING_DEFAULT);
            drawablePaddingRight = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingRight, DRAWABLE_PADDING_DEFAULT);
            drawablePaddingBottom = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablePaddingBottom, DRAWABLE_PADDING_DEFAULT);

            drawableSpaceLeft = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceLeft, DRAWABLE_SPACE_DEFAULT);
            drawableSpaceTop = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceTop, DRAWABLE_SPACE_DEFAULT);
            drawableSpaceRight = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceRight, DRAWABLE_SPACE_DEFAULT);
            drawableSpaceBottom = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawableSpaceBottom, DRAWABLE_SPACE_DEFAULT);

            drawablesWidth = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablesWidth, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            drawablesHeight = ta.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_mdet_drawablesHeight, DRAWABLE_WIDTH_OR_HEIGHT_DEFAULT);
            // The TypedArray must be recycled once read; every value has already been copied into
            // fields.
            ta.recycle();
        }

    }

    /**
     * 设置多图居中
     */
    public MultipleDrawableEditText setLeftCompoundDrawables(
            @Nullable Drawable[] drawables,
            View.OnClickListener[] onClickListeners) {
        // Builds a uniform size table, for example three images with defaults become three {15dp,
        // 15dp} entries. On null or empty input the previous leftSize is passed along unchanged.
        if (drawables != null && drawables.length > 0) {
            leftSize = new int[drawables.length][];
            for (int i = 0; i < leftSize.length; i++) {
                leftSize[i] = new int[2];
                leftSize[i][0] = drawablesWidth;
                leftSize[i][1] = drawablesHeight;
            }
        }
        return setLeftCompoundDrawables(drawables, leftSize, onClickListeners);
    }


    public MultipleDrawableEditText setLeftCompoundDrawables(
            @Nullable Drawable[] drawables,
            int[][] size,
            View.OnClickListener[] onClickListeners) {
        // Centre gravity and the side's current gaps are used when the caller gives none.
        return setLeftCompoundDrawables(drawables, size, Gravity.CENTER, drawablePaddingLeft, drawableSpaceLeft, onClickListeners);
    }

    /**
     * Fields are stored before the merge because setPadding() reads them through getPaddingLeft().
     * The merge and its hotspot are rebuilt on every call, followed by a padding update and a
     * redraw.
     */
    public MultipleDrawableEditText setLeftCompoundDrawables(
            @Nullable Drawable[] drawables,
            int[][] size,
            int gravity,
            int dp,
            int ds,
            View.OnClickListener[] onClickListeners) {
        lefts = drawables;
        drawablePaddingLeft = dp;
        drawableSpaceLeft = ds;

        leftSize = size;
        leftDrawableListeners = onClickListeners;

        if (drawables != null && drawables.length > 0) {
            // Left and right images are laid side by side, so the band grows in width.
            mergeDrawableLeft = mergeDrawables(drawables, OrientationMode.HORIZONTAL, size, ds);
            multipleDrawableLeft = true;
            mergeDrawableLeft.gravity = gravity;
            // The hotspot starts at the view origin with the bitmap's size; onDraw moves it to the
            // real on-screen position on each draw.
            mergeDrawableLeft.hotspot = new Rect(0, 0, mergeDrawableLeft.merge.getWidth(), mergeDrawableLeft.merge.getHeight());
        } else {
            multipleDrawableLeft = false;
        }
        setPadding();
        invalidate();
        return this;
    }

    public MultipleDrawableEditText setRightCompoundDrawables(
            @Nullable Drawable[] drawables, View.OnClickListener[] onClickListeners) {
        if (drawables != null && drawables.length > 0) {
            rightSize = new int[drawables.length][];
            for (int i = 0; i < rightSize.length; i++) {
                rightSize[i] = new int[2];
                rightSize[i][0] = drawablesWidth;
                rightSize[i][1] = drawablesHeight;
            }
        }
        // Same uniform sizing as the left setter, using the current drawablesWidth and
        // drawablesHeight.
        return setRightCompoundDrawables(drawables, rightSize, onClickListeners);
    }

    public MultipleDrawableEditText setRightCompoundDrawables(
            @Nullable Drawable[] drawables, int[][] size, View.OnClickListener[] onClickListeners) {
        return setRightCompoundDrawables(drawables, size, Gravity.CENTER, drawablePaddingRight, drawableSpaceRight, onClickListeners);
    }

    public MultipleDrawableEditText setRightCompoundDrawables(
            @Nullable Drawable[] drawables, int[][] size, int gravity, int dp, int ds, View.OnClickListener[] onClickListeners) {
        // Same sequence as the left setter: store state, merge when non-empty, then repad and
        // redraw.
        rights = drawables;
        rightSize = size;
        drawablePaddingRight = dp;
        drawableSpaceRight = ds;
        rightDrawableListeners = onClickListeners;
        if (drawables != null && drawables.length > 0) {
            // Right-side images are also merged horizontally, so getPaddingRight() widens by their
            // summed widths.
            mergeDrawableRight = mergeDrawables(drawables, OrientationMode.HORIZONTAL, size, ds);
            multipleDrawableRight = true;
            mergeDrawableRight.gravity = gravity;
            mergeDrawableRight.hotspot = new Rect(0, 0, mergeDrawableRight.merge.getWidth(), mergeDrawableRight.merge.getHeight());
        } else {
            multipleDrawableRight = false;
        }
        setPadding();
        invalidate();
        return this;
    }

    public MultipleDrawableEditText setTopCompoundDrawables(
            @Nullable Drawable[] drawables, View.OnClickListener[] onClickListeners) {
        if (drawables != null && drawables.length > 0) {
            topSize = new int[drawables.length][];
            for (int i = 0; i < topSize.length; i++) {
                topSize[i] = new int[2];
                topSize[i][0] = drawablesWidth;
                topSize[i][1] = drawablesHeight;
            }
        }
        // Same uniform sizing as the left setter, applied to the top row.
        return setTopCompoundDrawables(drawables, topSize, onClickListeners);
    }

    public MultipleDrawableEditText setTopCompoundDrawables(
            @Nullable Drawable[] drawables, int[][] size, View.OnClickListener[] onClickListeners) {
        return setTopCompoundDrawables(drawables, size, Gravity.CENTER, drawablePaddingTop, drawableSpaceTop, onClickListeners);
    }

    public MultipleDrawableEditText setTopCompoundDrawables(
            @Nullable Drawable[] drawables, int[][] size, int gravity, int dp, int ds, View.OnClickListener[] onClickListeners) {
        // Same sequence as the left setter, except top images are stacked vertically.
        tops = drawables;
        topSize = size;
        drawablePaddingTop = dp;
        drawableSpaceTop = ds;
        topDrawableListeners = onClickListeners;
        if (drawables != null && drawables.length > 0) {
            // Vertical stacking makes the top band grow in height, matching how getPaddingTop()
            // sums heights.
            mergeDrawableTop = mergeDrawables(drawables, OrientationMode.VERTICAL, size, ds);
            multipleDrawableTop = true;
            mergeDrawableTop.gravity = gravity;
            mergeDrawableTop.hotspot = new Rect(0, 0, mergeDrawableTop.merge.getWidth(), mergeDrawableTop.merge.getHeight());
        } else {
            multipleDrawableTop = false;
        }
        setPadding();
        invalidate();
        return this;
    }

    /**
     * Copies the computed padding into the view's own padding so that TextView layout keeps text
     * inside it. Sides without images get their base padding back.
     */
    private void setPadding() {
        setPadding(
                multipleDrawableLeft ? getPaddingLeft() : padding.left,
                multipleDrawableTop ? getPaddingTop() : padding.top,
                multipleDrawableRight ? getPaddingRight() : padding.right,
                multipleDrawableBottom ? getPaddingBottom() : padding.bottom
        );
    }

    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] drawables,
            View.OnClickListener[] onClickListeners) {
        if (drawables != null && drawables.length > 0) {
            bottomSize = new int[drawables.length][];
            for (int i = 0; i < bottomSize.length; i++) {
                bottomSize[i] = new int[2];
                bottomSize[i][0] = drawablesWidth;
                bottomSize[i][1] = drawablesHeight;
            }
        }
        // Same uniform sizing as the left setter, applied to the bottom row.
        return setBottomCompoundDrawables(drawables, bottomSize, onClickListeners);
    }

    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] drawables,
            int[][] size,
            View.OnClickListener[] onClickListeners) {
        return setBottomCompoundDrawables(drawables, size, Gravity.CENTER, drawablePaddingBottom, drawableSpaceBottom, onClickListeners);
    }

    public MultipleDrawableEditText setBottomCompoundDrawables(
            @Nullable Drawable[] drawables,
            int[][] size,
            int gravity,
            int dp,
            int ds,
            View.OnClickListener[] onClickListeners) {
        // Same sequence as the left setter; bottom images are also stacked vertically.
        bottoms = drawables;
        bottomSize = size;
        drawablePaddingBottom = dp;
        drawableSpaceBottom = ds;
        bottomDrawableListeners = onClickListeners;
        if (drawables != null && drawables.length > 0) {
            mergeDrawableBottom = mergeDrawables(drawables, OrientationMode.VERTICAL, size, ds);
            multipleDrawableBottom = true;
            mergeDrawableBottom.gravity = gravity;
            mergeDrawableBottom.hotspot = new Rect(0, 0, mergeDrawableBottom.merge.getWidth(), mergeDrawableBottom.merge.getHeight());
        } else {
            multipleDrawableBottom = false;
        }
        setPadding();
        invalidate();
        return this;
    }

    /**
     * Returns base padding plus the gap to the text plus the whole image band. For example, base
     * 10, gap 3, two images of width 15 and space 5 give 10+3+15+5+15+5, minus 5, which is 48, so
     * text starts at 48 and the band spans 10 to 45.
     */
    @Override
    public int getPaddingLeft() {
        int pl = padding.left + drawablePaddingLeft;
        if (lefts != null && lefts.length > 0) {
            for (int i = 0; i < lefts.length; i++) {
                Drawable drawable = lefts[i];
                int width = 0;
                // A configured size wins over the intrinsic width, the same choice mergeDrawables
                // makes, so the band matches the merged bitmap exactly.
                if (leftSize != null && leftSize[i] != null) {
                    width = leftSize[i][0];
                } else {
                    width = drawable.getIntrinsicWidth();
                }
                pl += width + drawableSpaceLeft;
            }
        }
        // Removes the space added after the last image, since spacing falls only between images.
        pl -= drawableSpaceLeft;
        return pl;
    }

    @Override
    public int getPaddingTop() {
        // Same sum as getPaddingLeft() but over image heights, giving the distance from the top
        // edge to the text.
        int pt = padding.top + drawablePaddingTop;
        if (tops != null && tops.length > 0) {
            for (int i = 0; i < tops.length; i++) {
                Drawable drawable = tops[i];
                int height = 0;
                if (topSize != null && topSize[i] != null) {
                    height = topSize[i][1];
                } else {
                    height = drawable.getIntrinsicHeight();
                }
                pt += height + drawableSpaceTop;
            }
        }
        pt -= drawableSpaceTop;
        return pt;
    }

    @Override
    public int getPaddingRight() {
        // Same sum as getPaddingLeft() over the right images' widths; onDraw subtracts it from the
        // view width to find the band.
        int pr = padding.right + drawablePaddingRight;
        if (rights != null) {
            for (int i = 0; i < rights.length; i++) {
                Drawable drawable = rights[i];
                int width = 0;
                if (rightSize != null && rightSize[i] != null) {
                    width = rightSize[i][0];
                } else {
                    width = drawable.getIntrinsicWidth();
                }
                pr += width + drawableSpaceRight;
            }
        }
        pr -= drawableSpaceRight;
        return pr;
    }

    @Override
    public int getPaddingBottom() {
        // Same sum over bottom image heights, measured up from the bottom edge.
        int pb = padding.bottom + drawablePaddingBottom;
        if (bottoms != null && bottoms.length > 0) {
            for (int i = 0; i < bottoms.length; i++) {
                Drawable drawable = bottoms[i];
                int height = 0;
                if (bottomSize != null && bottomSize[i] != null) {
                    height = bottomSize[i][1];
                } else {
                    height = drawable.getIntrinsicHeight();
                }
                pb += height + drawableSpaceBottom;
            }
        }
        pb -= drawableSpaceBottom;
        return pb;
    }

    private MergeDrawable mergeDrawableLeft;
    private MergeDrawable mergeDrawableTop;
    private MergeDrawable mergeDrawableRight;
    private MergeDrawable mergeDrawableBottom;

    /**
     * One merged side: the combined bitmap, each image's rect in bitmap coordinates, the gravity,
     * and the hotspot where the bitmap was last drawn in scrolled view coordinates.
     */
    private static class MergeDrawable {
        @OrientationMode
        int orientationMode;
        int gravity;
        Rect[] rect;
        Bitmap merge;
        Rect hotspot;
        private Rect mergeBounds;

        /**
         * Reuses a single Rect so that onDraw allocates nothing; it always covers the whole bitmap
         * and serves as the drawBitmap source rect.
         */
        private Rect getMergeBounds() {
            if (mergeBounds == null) {
                mergeBounds = new Rect();
            }
            mergeBounds.set(0, 0, merge.getWidth(), merge.getHeight());
            return mergeBounds;
        }
    }

    /**
     * Moves the touch point into bitmap coordinates and fires every listener whose image rect
     * contains it. For example, with hotspot origin (10,20), a touch at (32,27) becomes (22,7),
     * which falls in the second rect (20,0,35,15) when the images are 15 wide with 5 spacing.
     * Returns true whenever rects exist, even if the point lands in a gap.
     */
    private boolean onDrawableLeftClick(int x, int y) {
        if (mergeDrawableLeft == null || mergeDrawableLeft.rect == null || mergeDrawableLeft.rect.length == 0)
            return false;
        int relativeX = x - mergeDrawableLeft.hotspot.left;
        int relativeY = y - mergeDrawableLeft.hotspot.top;
        for (int i = 0; i < mergeDrawableLeft.rect.length; i++) {
            if (mergeDrawableLeft.rect[i].contains(relativeX, relativeY)) {
                // The length and null checks let the listener array be shorter than the image
                // array.
                if (leftDrawableListeners != null && leftDrawableListeners.length > i && leftDrawableListeners[i] != null)
                    leftDrawableListeners[i].onClick(this);
            }
        }
        return true;
    }

    /**
     * Same mapping as the left handler, using the right-side hotspot and listeners.
     */
    private boolean onDrawableRightClick(int x, int y) {
        if (mergeDrawableRight == null || mergeDrawableRight.rect == null || mergeDrawableRight.rect.length == 0)
            return false;
        int relativeX = x - mergeDrawableRight.hotspot.left;
        int relativeY = y - mergeDrawableRight.hotspot.top;
        for (int i = 0; i < mergeDrawableRight.rect.length; i++) {
            if (mergeDrawableRight.rect[i].contains(relativeX, relativeY)) {
                if (rightDrawableListeners != null && rightDrawableListeners.length > i && rightDrawableListeners[i] != null)
                    rightDrawableListeners[i].onClick(this);
            }
        }
        return true;
    }

    /**
     * Same mapping as the left handler, using the top-side hotspot and listeners.
     */
    private boolean onDrawableTopClick(int x, int y) {
        if (mergeDrawableTop == null || mergeDrawableTop.rect == null || mergeDrawableTop.rect.length == 0)
            return false;
        int relativeX = x - mergeDrawableTop.hotspot.left;
        int relativeY = y - mergeDrawableTop.hotspot.top;
        for (int i = 0; i < mergeDrawableTop.rect.length; i++) {
            if (mergeDrawableTop.rect[i].contains(relativeX, relativeY)) {
                if (topDrawableListeners != null && topDrawableListeners.length > i && topDrawableListeners[i] != null)
                    topDrawableListeners[i].onClick(this);
            }
        }
        return true;
    }

    /**
     * Same mapping as the left handler, using the bottom-side hotspot and listeners.
     */
    private boolean onDrawableBottomClick(int x, int y) {
        if (mergeDrawableBottom == null || mergeDrawableBottom.rect == null || mergeDrawableBottom.rect.length == 0)
            return false;
        int relativeX = x - mergeDrawableBottom.hotspot.left;
        int relativeY = y - mergeDrawableBottom.hotspot.top;
        for (int i = 0; i < mergeDrawableBottom.rect.length; i++) {
            if (mergeDrawableBottom.rect[i].contains(relativeX, relativeY)) {
                if (bottomDrawableListeners != null && bottomDrawableListeners.length > i && bottomDrawableListeners[i] != null)
                    bottomDrawableListeners[i].onClick(this);
            }
        }
        return true;
    }

    /**
     * Places the bitmap inside availableRect by resolving vertical and horizontal gravity
     * separately, and writes the result to outRect. For example, CENTER in a 40-pixel-high area
     * with a 15-pixel bitmap gives top = area top + 12, because of integer division.
     */
    private void calculationDrawToRect(MergeDrawable mergeDrawable, Rect availableRect, int gravity, Rect outRect) {
        int top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            // An unmatched vertical gravity falls through to TOP placement.
            default:
            case Gravity.TOP:
                top = availableRect.top;
                break;
            case Gravity.CENTER_VERTICAL:
                top = availableRect.top + (availableRect.height() - mergeDrawable.merge.getHeight()) / 2;
                break;
            case Gravity.BOTTOM:
                top = availableRect.top + availableRect.height() - mergeDrawable.merge.getHeight();
                break;
        }
        int left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            // An unmatched horizontal gravity falls through to LEFT placement.
            default:
            case Gravity.LEFT:
                left = availableRect.left;
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = availableRect.left + (availableRect.width() - mergeDrawable.merge.getWidth()) / 2;
                break;
            case Gravity.RIGHT:
                left = availableRect.left + availableRect.width() - mergeDrawable.merge.getWidth();
                break;

        }
        outRect.set(left, top, left + mergeDrawable.merge.getWidth(), top + mergeDrawable.merge.getHeight());
    }

    /**
     * Reused by onDraw for every side so that no Rect is allocated per frame.
     */
    private Rect availableRect = new Rect();

    /**
     * When the reSize flag is set and a wrap-content dimension (negative layout param) is smaller
     * than the merged bitmap, adjusts size through setWidth or setHeight, requests layout and
     * returns true; otherwise it returns false.
     */
    private boolean reSize(Rect drawAvailableRect, MergeDrawable mergeDrawable) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (reSize) {
            if (layoutParams.width < 0 && drawAvailableRect.width() < mergeDrawable.getMergeBounds().width()) {
                setWidth(getWidth() + drawAvailableRect.width() - drawAvailableRect.width());
            }
            if (layoutParams.height < 0 && drawAvailableRect.height() < mergeDrawable.getMergeBounds().height()) {
                setHeight(getHeight() + mergeDrawable.getMergeBounds().height() - drawAvailableRect.height());
            }
            requestLayout();
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the images paint over the padding area.
        super.onDraw(canvas);
        if (multipleDrawableLeft) {
            mergeDrawableLeft.merge.prepareToDraw();
            // The scroll offsets are added because the canvas is translated by the scroll, which
            // keeps the images fixed in the visible area. Touches add the same offsets, so
            // hotspots and touch points share one space.
            int l = padding.left + getScrollX();
            int t = getPaddingTop() + getScrollY();
            // The left band runs from the base padding to just before the text gap, and vertically
            // between the text area's top and bottom padding.
            int r = getPaddingLeft() - drawablePaddingLeft + getScrollX();
            int b = getHeight() - getPaddingBottom() + getScrollY();
            availableRect.set(l, t, r, b);

            // Writing into hotspot is what keeps touch targets in step with the last frame.
            calculationDrawToRect(mergeDrawableLeft, availableRect, mergeDrawableLeft.gravity, mergeDrawableLeft.hotspot);
            canvas.drawBitmap(mergeDrawableLeft.merge, mergeDrawableLeft.getMergeBounds(), mergeDrawableLeft.hotspot, null);
        }

        if (multipleDrawableRight) {
            mergeDrawableRight.merge.prepareToDraw();
            // The right band starts after the text gap and ends at the base right padding.
            int l1 = getWidth() - getPaddingRight() + drawablePaddingRight + getScrollX();
            int t1 = getPaddingTop() + getScrollY();
            int r1 = getWidth() - padding.right + getScrollX();
            int b1 = getHeight() - getPaddingBottom() + getScrollY();
            availableRect.set(l1, t1, r1, b1);

            calculationDrawToRect(mergeDrawableRight, availableRect, mergeDrawableRight.gravity, mergeDrawableRight.hotspot);
            canvas.drawBitmap(mergeDrawableRight.merge, mergeDrawableRight.getMergeBounds(), mergeDrawableRight.hotspot, null);
        }

        if (multipleDrawableTop) {
            mergeDrawableTop.merge.prepareToDraw();
            // The top band spans the text area's width and runs from the base top padding down to
            // the text gap.
            int l2 = getPaddingLeft() + getScrollX();
            int t2 = padding.top + getScrollY();
            int r2 = getWidth() - getPaddingRight() + getScrollX();
            int b2 = getPaddingTop() - drawablePaddingTop + getScrollY();
            availableRect.set(l2, t2, r2, b2);

            calculationDrawToRect(mergeDrawableTop, availableRect, mergeDrawableTop.gravity, mergeDrawableTop.hotspot);
            canvas.drawBitmap(mergeDrawableTop.merge, mergeDrawableTop.getMergeBounds(), mergeDrawableTop.hotspot, null);
        }

        if (multipleDrawableBottom) {
            mergeDrawableBottom.merge.prepareToDraw();
            int l3 = getPaddingLeft() + getScrollX();
            // The bottom band starts below the text gap and ends at the base bottom padding.
            int t3 = getHeight() - getPaddingBottom() + drawablePaddingBottom + getScrollY();
            int r3 = getWidth() - getPaddingRight() + getScrollX();
            int b3 = getHeight() - padding.bottom + getScrollY();
            availableRect.set(l3, t3, r3, b3);

            calculationDrawToRect(mergeDrawableBottom, availableRect, mergeDrawableBottom.gravity, mergeDrawableBottom.hotspot);
            canvas.drawBitmap(mergeDrawableBottom.merge, mergeDrawableBottom.getMergeBounds(), mergeDrawableBottom.hotspot, null);
        }
    }

    /**
     * Restricts merge orientation ints to these two values for lint checks.
     */
    @IntDef({OrientationMode.HORIZONTAL, OrientationMode.VERTICAL})
    private @interface OrientationMode {
        int HORIZONTAL = 0;
        int VERTICAL = 1;
    }

    /**
     * In horizontal mode, width is the sum of image widths plus spacing between them, and height
     * is the tallest image. For example, 15x15 and 20x10 with spacing 5 give a 40x15 bitmap.
     * Vertical mode swaps the axes. Bitmap.createBitmap throws on a zero total width or height, so
     * every image needs a positive size.
     */
    private MergeDrawable mergeDrawables(Drawable[] drawables, @OrientationMode int orientationMode, int[][] sizes, int spacing) {
        MergeDrawable result = new MergeDrawable();
        result.rect = new Rect[drawables.length];
        result.orientationMode = orientationMode;

        int width = 0;
        int height = 0;
        if (orientationMode == OrientationMode.HORIZONTAL) {
            for (int i = 0; i < drawables.length; i++) {
                final Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    width += sizes[i][0];
                    if (height < sizes[i][1]) {
                        height = sizes[i][1];
                    }
                } else {
                    width += drawable.getIntrinsicWidth();
                    if (height < drawable.getIntrinsicHeight()) {
                        height = drawable.getIntrinsicHeight();
                    }
                }
                width += spacing;
            }
            width -= spacing;

        } else {
            for (int i = 0; i < drawables.length; i++) {
                final Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    height += sizes[i][1];
                    if (width < sizes[i][0]) {
                        width = sizes[i][0];
                    }
                } else {
                    height += drawable.getIntrinsicHeight();
                    if (width < drawable.getIntrinsicWidth()) {
                        width = drawable.getIntrinsicWidth();
                    }
                }
                height += spacing;
            }
            height -= spacing;
        }
        // Rects must be computed from the same sizes and spacing as the totals so that every image
        // fits inside the bitmap.
        initDrawablesRect(drawables, orientationMode, sizes, spacing, width, height, result);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < drawables.length; i++) {
            drawDrawable(canvas, drawables[i], result.rect[i]);
        }
        result.merge = bitmap;

        return result;
    }

    /**
     * cy is the running offset along the main axis, and each image is centred on the cross axis.
     * Continuing the 40x15 example, the rects are (0,0,15,15) and (20,2,40,12), since (15-10)/2 =
     * 2.
     */
    private void initDrawablesRect(Drawable[] drawables, @OrientationMode int orientationMode, int[][] sizes, int spacing, int width, int height, MergeDrawable result) {
        int cy = 0;

        if (orientationMode == OrientationMode.HORIZONTAL) {
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    int ay = (height - sizes[i][1]) / 2;
                    result.rect[i] = new Rect(cy, ay, cy + sizes[i][0], ay + sizes[i][1]);
                } else {
                    int ay = (height - drawable.getIntrinsicHeight()) / 2;
                    result.rect[i] = new Rect(cy, ay, cy + drawable.getIntrinsicWidth(), ay + drawable.getIntrinsicHeight());
                }
                cy += result.rect[i].width() + spacing;
            }
        } else {
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    int ax = (width - sizes[i][0]) / 2;
                    result.rect[i] = new Rect(ax, cy, ax + sizes[i][0], cy + sizes[i][1]);
                } else {
                    int ax = (width - drawable.getIntrinsicWidth()) / 2;
                    result.rect[i] = new Rect(ax, cy, ax + drawable.getIntrinsicWidth(), cy + drawable.getIntrinsicHeight());
                }
                cy += result.rect[i].height() + spacing;
            }
        }
    }

    /**
     * Rasterizes at intrinsic size and scales into the target rect, so a configured size stretches
     * or shrinks the image.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect insets) {
        Bitmap mergeDrawable = drawableToBitmap(drawable);
        canvas.drawBitmap(mergeDrawable, new Rect(0, 0, mergeDrawable.getWidth(), mergeDrawable.getHeight()), insets, null);
    }

    /**
     * Drawables without a positive intrinsic size cannot be rasterized here, because createBitmap
     * rejects such dimensions.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which takes half the bytes per pixel of ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);    // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Adds the scroll to match the coordinate space onDraw uses for hotspots.
        int x = (int) event.getX() + getScrollX();
        int y = (int) event.getY() + getScrollY();
        boolean isDrawableClicked = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawableClicked = onActionDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, String.format(Locale.getDefault(), "ACTION_UP: x = %d ,y = %d", x, y));
                isDrawableClicked = onActionUp(x, y);
                break;
        }
        // Short-circuiting means a press or release consumed by an image band never reaches
        // TextView, so tapping an image does not move the cursor. Other actions always go to
        // super.
        if (isDrawableClicked || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Side of the last press on an image band: 1 left, 2 top, 3 right, 4 bottom, -1 none. Release
     * must land on the same side to count as a click.
     */
    int pressedLocation;

    /**
     * Requires both that the release is inside the left hotspot and that the press started there.
     */
    private boolean onDrawableLeftClickFilter(int x, int y) {
        if (mergeDrawableLeft != null && mergeDrawableLeft.hotspot != null && mergeDrawableLeft.hotspot.contains(x, y) && pressedLocation == 1) {
            return onDrawableLeftClick(x, y);
        }
        return false;
    }

    /**
     * Same check for the right side, which pressedLocation records as 3.
     */
    private boolean onDrawableRightClickFilter(int x, int y) {
        if (mergeDrawableRight != null && mergeDrawableRight.hotspot != null && mergeDrawableRight.hotspot.contains(x, y) && pressedLocation == 3) {
            return onDrawableRightClick(x, y);
        }
        return false;
    }

    /**
     * Same check for the top side, which pressedLocation records as 2.
     */
    private boolean onDrawableTopClickFilter(int x, int y) {
        if (mergeDrawableTop != null && mergeDrawableTop.hotspot != null && mergeDrawableTop.hotspot.contains(x, y) && pressedLocation == 2) {
            return onDrawableTopClick(x, y);
        }
        return false;
    }

    /**
     * Same check for the bottom side, which pressedLocation records as 4.
     */
    private boolean onDrawableBottomClickFilter(int x, int y) {
        if (mergeDrawableBottom != null && mergeDrawableBottom.hotspot != null && mergeDrawableBottom.hotspot.contains(x, y) && pressedLocation == 4) {
            return onDrawableBottomClick(x, y);
        }
        return false;
    }

    /**
     * Sides are tried left, right, top, bottom, and the first that handles the release wins. The
     * press state is cleared only when none does.
     */
    private boolean onActionUp(int x, int y) {
        if (onDrawableLeftClickFilter(x, y)) {
            return true;
        }
        if (onDrawableRightClickFilter(x, y)) {
            return true;
        }
        if (onDrawableTopClickFilter(x, y)) {
            return true;
        }
        if (onDrawableBottomClickFilter(x, y)) {
            return true;
        }
        pressedLocation = -1;
        return false;
    }

    /**
     * Hotspots are tested left, top, right, bottom, so the first match wins where bands overlap. A
     * miss leaves pressedLocation as it was.
     */
    private boolean onActionDown(int x, int y) {
        if (mergeDrawableLeft != null && mergeDrawableLeft.hotspot != null && mergeDrawableLeft.hotspot.contains(x, y)) {
            pressedLocation = 1;
            return true;
        }
        if (mergeDrawableTop != null && mergeDrawableTop.hotspot != null && mergeDrawableTop.hotspot.contains(x, y)) {
            pressedLocation = 2;
            return true;
        }
        if (mergeDrawableRight != null && mergeDrawableRight.hotspot != null && mergeDrawableRight.hotspot.contains(x, y)) {
            pressedLocation = 3;
            return true;
        }
        if (mergeDrawableBottom != null && mergeDrawableBottom.hotspot != null && mergeDrawableBottom.hotspot.contains(x, y)) {
            pressedLocation = 4;
            return true;
        }
        return false;
    }
}
