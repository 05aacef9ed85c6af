/*
 * Draws one finger stroke over an image and records the raw touch samples. onTouchEvent clears
 * everything on DOWN, grows a smoothed path on each MOVE and paints it into an offscreen bitmap,
 * then on UP copies path and paint into mDrawingList, which keeps only the latest stroke. Every
 * event also appends a timed Point to mMotionList and is passed to the Listener. onDraw blits the
 * bitmap and layers two timed effects, a ripple at each DOWN and UP and a horizontal shake started
 * by redraw, each calling invalidate until its duration passes.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.List;

public class TouchView extends BaseImageView {

    private static final String TAG = "TouchView";

    /**
     * The shake lasts 600 ms; elapsed time multiplied by this rate gives the offset phase.
     */
    private static final float DEGREE_PER_MS = 0.04f;
    private static final long ANIMATION_DURATION = 600;

    private static final long ripple_ANIMATION_DURATION = 500;
    private static final int MAX_RADIUS = 100;
    private long initTime;

    public interface Listener {
        void onTouchEvent(int action);
    }

    public static class PathDrawingInfo {
        public Path path;
        public Paint paint;

        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    private static final int MAX_CACHE_STEP = 1;
    /**
     * Only the initial capacity of mMotionList; the list can grow past it.
     */
    private static final int MAX_POINT_COUNT = 150;
    private Paint mPaint;
    private float mLastX;
    private float mLastY;
    private boolean mTouchable = true;

    private Path mPath;
    private List<PathDrawingInfo> mDrawingList;
    private ArrayList<Point> mMotionList;
    private Listener mListener;

    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;

    private long mFirstDownTime;
    private boolean needValidColor = false;
    private long mStartTime = -1;

    public boolean isTouchable() {
        return mTouchable;
    }

    public void setTouchable(boolean mTouchable) {
        this.mTouchable = mTouchable;
    }

    public long getmFirstDownTime() {
        return mFirstDownTime;
    }

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
        init();
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public List<PathDrawingInfo> getPathList() {
        return mDrawingList;
    }

    /**
     * Recolours the saved stroke red and replays it with the shake. With no saved stroke, get(0)
     * throws, the catch prints it and nothing is redrawn.
     */
    public void validColor() {
        try {
            if (mDrawingList != null) {
                PathDrawingInfo info = mDrawingList.get(0);
                if (info != null) {
                    info.paint.setColor(Color.RED);
                }
            }
            redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mDrawingList = new ArrayList<PathDrawingInfo>(1);
        mMotionList = new ArrayList<Point>(MAX_POINT_COUNT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);
        mPaint.setColor(0xFFC4C7D0);
        mPath = new Path();

        mAccelerateInterpolator = new AccelerateInterpolator();
        mArgbEvaluator = new ArgbEvaluator();

        rippleAnimationPaint = new Paint(mPaint);
        rippleAnimationPaint.setStyle(Paint.Style.FILL);
        rippleStartColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_start_color);
        rippleEndColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_end_color);
        rippleAnimationPaint.setColor(rippleStartColor);
    }

    private void initBuffer() {
        // Sized from the view's current width and height, so it must run after layout;
        // Bitmap.createBitmap throws for a zero width or height.
        mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mBufferCanvas = new Canvas(mBufferBitmap);
    }

    public void setPenColor(int color) {
        mPaint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPenAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /**
     * Rebuilds the buffer from mDrawingList alone, then starts the shake clock; it needs
     * mBufferBitmap, which is created only on the first MOVE.
     */
    public void redraw() {
        if (mDrawingList != null) {
            mBufferBitmap.eraseColor(Color.TRANSPARENT);
            for (PathDrawingInfo info : mDrawingList) {
                info.draw(mBufferCanvas);
            }
            needValidColor = true;
            mStartTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Clears the lists and the path even before the first MOVE; the buffer is erased once it exists.
     */
    public void clear() {
        try {
            if (mDrawingList != null) {
                mDrawingList.clear();
            }
            if (mBufferBitmap != null) {
                mBufferBitmap.eraseColor(Color.TRANSPARENT);
            }
            if (mMotionList != null) {
                mMotionList.clear();
            }
            mPath.rewind();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDrawingPath() {
        // Keeps at most one saved stroke: the previous one is dropped before the copy is added.
        if (mDrawingList.size() == 1) {
            mDrawingList.remove(0);
        }
        // Path and paint are copied so that rewinding mPath and later pen changes leave the saved
        // stroke as drawn.
        Path path = new Path(mPath);
        Paint paint = new Paint(mPaint);
        PathDrawingInfo info = new PathDrawingInfo();
        info.path = path;
        info.paint = paint;
        mDrawingList.add(info);
        mPath.rewind();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (needValidColor) {
            canvas.save();
            long curTime = System.currentTimeMillis();
            // Worked case: 150 ms after redraw, delta = 6, r = 1 and factor = (6 - 4) * -1 = -2,
            // so the bitmap is shifted 10 px left; within each 100 ms the offset ramps from 0 to
            // 20 px, switching sides each time.
            if (curTime - mStartTime < ANIMATION_DURATION) {
                double delta = (curTime - mStartTime) * DEGREE_PER_MS;
                double period = 4d;
                int r = (int) (delta / period);
                // shake the drawing horizontally, flipping direction every period
                float factor = (float) ((delta - r * period) * Math.pow(-1, r));
                canvas.translate(factor * 5f, 0);
                if (mBufferBitmap != null) {
                    canvas.drawBitmap(mBufferBitmap, 0, 0, null);
                }
                invalidate();
            } else {
                invalidate();
                needValidColor = false;
            }
            canvas.restore();
        } else {
            if (mBufferBitmap != null) {
                canvas.drawBitmap(mBufferBitmap, 0, 0, null);
            }
        }

        if (startrippleAnimation) {
            long animationRunningTime = System.currentTimeMillis() - rippleAnimationStartTime;
            if (animationRunningTime < ripple_ANIMATION_DURATION) {
                // AccelerateInterpolator's default curve is factor squared, so at 250 ms factor is
                // 0.5, the radius is 25 px and the colour is halfway between the two ripple
                // colours.
                float factor = 1.0f * animationRunningTime / ripple_ANIMATION_DURATION;
                float curRadius = mAccelerateInterpolator.getInterpolation(factor) * MAX_RADIUS;
                int evalColor = (int) mArgbEvaluator.evaluate(factor, rippleStartColor, rippleEndColor);
                rippleAnimationPaint.setColor(evalColor);
                canvas.drawCircle(rippleX, rippleY, curRadius, rippleAnimationPaint);
                invalidate();
            } else {
                startrippleAnimation = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchable) {
            return false;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        float p = event.getPressure();
        long t = System.currentTimeMillis();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh: clear empties the saved stroke, the buffer and the
                // motion list.
                clear();
                mLastX = x;
                mLastY = y;
                mFirstDownTime = t;
                mPath.moveTo(x, y);

                startrippleAnimation = true;
                rippleAnimationStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                break;
            case MotionEvent.ACTION_UP:
                //保存当前绘制路径并清空mPath
                startrippleAnimation = true;
                rippleAnimationStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                invalidate();
                // Rewinding mPath here does not change the screen, because onDraw shows only the
                // buffer, which already holds the stroke.
                saveDrawingPath();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the previous sample as the control point and the midpoint to the new one as
                // the end, which smooths the line; the whole path so far is drawn into the buffer
                // again on each move.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);

                // The buffer is created lazily on the first MOVE, by which time the view has a
                // size.
                if (mBufferBitmap == null) {
                    initBuffer();
                }
                mBufferCanvas.drawPath(mPath, mPaint);
                invalidate();

                mLastX = x;
                mLastY = y;
                break;
        }
        // The timestamp is milliseconds since initTime, and a Point is added for every action,
        // including those the switch ignores.
        Point point = new Point(x, y, System.currentTimeMillis() - initTime, p);
        mMotionList.add(point);


        if (mListener != null) {
            mListener.onTouchEvent(action);
        }
        return true;
    }


    public List<Point> getMotionList() {
        return mMotionList;
    }


    /**
     * Drops the lists and buffer references; afterwards getPathList and getMotionList return null.
     */
    public void recycle() {
        if (mDrawingList != null) {
            mDrawingList.clear();
            mDrawingList = null;
        }
        if (mMotionList != null) {
            mMotionList.clear();
            mMotionList = null;
        }
        if (mBufferBitmap != null) {
            mBufferBitmap = null;
        }
        if (mBufferCanvas != null) {
            mBufferCanvas = null;
        }
        mTouchable = true;
    }

    /**
     * Ripple state: DOWN and UP set its start time and centre, and onDraw reads them and clears
     * the flag after 500 ms.
     */
    private boolean startrippleAnimation = false;
    private AccelerateInterpolator mAccelerateInterpolator;
    private ArgbEvaluator mArgbEvaluator;
    private long rippleAnimationStartTime = -1;
    private int rippleStartColor;
    private float rippleX;
    private float rippleY;
    private Paint rippleAnimationPaint;
    private int rippleEndColor;
}
