/*
 * Custom View that draws a download icon along a progress bar. init loads the bitmap and paint and
 * starts a Handler loop that cycles currentIndex through 0, 1 and 2, redrawing every 80 ms.
 * setProcess stores the progress and bar width and requests a redraw; onDraw turns them into an x
 * offset and stops the loop once progress reaches 100. onDestroy stops the loop and clears the
 * Handler's queue, so the owner should call it when the view goes away. FootTrack computes three
 * points on a circular arc.
 */
package com.dianping.edmobile.base.mtupdate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.edmobile.base.R;

/**
 * 默认的下载View
 */

public class DefaultUpdateDialogView extends View implements IUpdateDialogView {
    /**
     * Divisor for the end margins: each margin is mPersonWidth / radioPersion pixels, using
     * integer division.
     */
    private static final int radioPersion = 7;
    private static final int Bottom_MARGIN = 1;
    private Bitmap person;
    private Bitmap leftFoot;
    private Bitmap rightFoot;
    private int mProgress;
    private int mPersonWidth;
    private int mPersonHeight;
    private int mProgressBarWidth;
    private int mCurrentWidth;
    private int personPos;
    private int currentIndex = 0;
    private static final double angle = 30.0;

    private Handler handler;

    public DefaultUpdateDialogView(Context context) {
        super(context);
        init(context);
    }

    public DefaultUpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void init(Context context) {
        // Setup errors are printed rather than thrown, so the view can still be constructed if
        // setup fails partway.
        try {
            // In the layout editor preview, bitmaps, paint and the Handler are not set up.
            if (isInEditMode()) {
                return;
            }
            initBitmap();
            initPaint();
            handler = new Handler();
            // Advances currentIndex and wraps it to 0 at 3, redraws, then reposts itself. The
            // first run comes 200 ms after init, later runs every 80 ms, until cancelFootTimer
            // removes it.
            runnable = new Runnable() {

                @Override
                public void run() {
                    currentIndex += 1;
                    if (currentIndex >= 3) {
                        currentIndex = 0;
                    }
                    postInvalidate();
                    handler.postDelayed(this, 80);
                }
            };
            handler.postDelayed(runnable, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Paint mBitmapPaint;

    private void initPaint() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setFilterBitmap(true);
    }

    private void initBitmap() {
        // Assumes the drawable is a BitmapDrawable. Its size sets the end margins in onDraw and
        // the measured height in onMeasure.
        person = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_download)).getBitmap();
        mPersonWidth = person.getWidth();
        mPersonHeight = person.getHeight();
    }

    @Override
    public void setProcess(int process, int progressBarWidth) {
        this.mProgress = process;
        this.mProgressBarWidth = progressBarWidth;
        postInvalidate();
    }

    /**
     * 按进度把人物画在进度条上，两端留出人物宽度的 1/radioPersion
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: bar 500 px, icon 70 px, so margin 10. Progress 40 gives 200, which lies between
        // 10 and 490, so the icon is drawn at x 200. Progress 1 gives 5, below 10, so x is 0.
        // Progress 100 gives 500, above 490, so x is clamped to 490.
        mCurrentWidth = mProgressBarWidth * mProgress / 100;
        if (mCurrentWidth < mPersonWidth / radioPersion) {
            personPos = 0;
        } else if (mCurrentWidth > mProgressBarWidth - mPersonWidth / radioPersion) {
            personPos = mProgressBarWidth - mPersonWidth / radioPersion;
        } else {
            personPos = mCurrentWidth;
        }
        // The animation loop is stopped at full progress; lower values leave it running.
        if (mProgress == 100) {
            cancelFootTimer();
        }
        canvas.drawBitmap(person, personPos, 0, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height is always the icon height, whatever the height spec says; the width follows
        // the default measuring rules.
        int height = mPersonHeight;
        setMeasuredDimension(width, height);
    }

    /**
     * Holds three points at radius from a centre, at centerAngle minus angle, centerAngle, and
     * centerAngle plus angle, all in radians since they go to Math.cos and Math.sin. Example:
     * radius 10 and angle π/6 give (-5,-8), (0,-10) and (5,-8) after truncation.
     */
    class FootTrack {

        private double[] angleRange = new double[3];
        private double centerAngle = 3 * Math.PI / 2;

        private int[] xPos = new int[3];
        private int[] yPos = new int[3];
        private int radius;

        /**
         * Both coordinate arrays are filled here, so getX and getY are valid for indexes 0 to 2
         * right after construction.
         */
        public FootTrack(double angle, int radius) {
            this.radius = radius;
            angleRange[0] = centerAngle - angle;
            angleRange[1] = centerAngle;
            angleRange[2] = centerAngle + angle;
            setX();
            setY();
        }

        public int getX(int i) {
            return xPos[i];
        }

        public int getY(int i) {
            return yPos[i];
        }

        private void setX() {
            xPos[0] = getX(angleRange[0]);
            xPos[1] = getX(angleRange[1]);
            xPos[2] = getX(angleRange[2]);
        }

        private void setY() {
            yPos[0] = getY(angleRange[0]);
            yPos[1] = getY(angleRange[1]);
            yPos[2] = getY(angleRange[2]);
        }

        private int getX(double angle) {
            // The int cast truncates toward zero, so -8.66 becomes -8.
            return (int) (radius * Math.cos(angle));
        }

        private int getY(double angle) {
            return (int) (radius * Math.sin(angle));
        }
    }

    /**
     * 脚底板动画的定时刷新，进度到 100 时取消
     */
    private Runnable runnable;

    @Override
    public void cancelFootTimer() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    @Override
    public void onDestroy() {
        cancelFootTimer();
        // Removes every callback and message still queued on this Handler, not just the animation
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int dp2px(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }
}
