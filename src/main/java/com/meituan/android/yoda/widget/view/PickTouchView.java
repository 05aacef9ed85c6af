/*
 * Lets a user tap points on an image in order, dropping a numbered PickTouchIndexView at each tap
 * and reporting the taps once enough are placed. onTouchEvent records each single-finger release
 * as a Point in point2, then performClick runs onClick, which reads the x, y and pressure fields
 * just stored, adds a marker at child position curIndex and a Point to point1. Child 0 is the
 * inflated layout, so markers occupy children 1 onward. Tapping a marker removes it and all later
 * ones.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.layout.RoundRectFrameLayout;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.List;

public class PickTouchView extends RoundRectFrameLayout implements View.OnClickListener {
    private static final String TAG = "PickTouchView";
    private BaseImageView mImageView;
    private BaseImageView mLoadingView;
    private View mRootView;
    private int maxIndexCount = 5;
    private int curIndex = 1;
    private int clickCount = 0;
    private long initTime = 0;
    private long firstClickTime = 0;
    private long onTouchDownTime = 0;
    private long onTouchUpTime = 0;
    private TriggerVerifyListener mListener;
    /**
     * point1 holds only the taps that currently have a marker and shrinks on removal; point2 holds
     * every accepted release, including taps past the cap, and neither marker removal nor
     * clearAllIndex trims it.
     */
    private List<Point> point1 = new ArrayList<>();
    private List<Point> point2 = new ArrayList<>();

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setFirstClickTime(long firstClickTime) {
        this.firstClickTime = firstClickTime;
    }

    /**
     * The given list is kept by reference and appended to by onTouchEvent, so the caller sees
     * every later release in it.
     */
    public void setPoint2(List<Point> point2) {
        this.point2 = point2;
    }

    public PickTouchView(@NonNull Context context) {
        this(context, null);
    }

    public PickTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.yoda_widget_pick_touch_view_layout, this, true);
        mImageView = (BaseImageView) mRootView.findViewById(R.id.imgv_pick);
        mLoadingView = (BaseImageView) mRootView.findViewById(R.id.loading_view);
        setOnClickListener(this);
    }

    public void setBitmap(int id) {
        Drawable drawable = getContext().getResources().getDrawable(id);
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
        mLoadingView.setVisibility(GONE);
    }

    public void startLoading() {
        mLoadingView.setVisibility(VISIBLE);
    }

    public void setBitmap(Bitmap bitmap) {
        if (getContext() != null) {
            mImageView.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    public void endLoading() {
        mLoadingView.setVisibility(GONE);
    }

    public void setTriggerVerifyListener(TriggerVerifyListener listener) {
        this.mListener = listener;
    }

    private int x = 0, y = 0;
    private float p = 0;
    boolean multiTouchFlag = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                onTouchDownTime = currentTime - initTime;
                // Only a zero value is replaced, so firstClickTime keeps the first DOWN seen, as
                // an absolute clock value rather than one relative to initTime.
                if (firstClickTime == 0) {
                    firstClickTime = currentTime;
                }
                return true;
            // A second finger marks the gesture as multi-touch, so its final UP is skipped, resets
            // the flag and places no marker.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchFlag = true;
                break;
            case MotionEvent.ACTION_UP:
                if (multiTouchFlag) {
                    multiTouchFlag = false;
                    break;
                }
                onTouchUpTime = System.currentTimeMillis() - initTime;
                x = (int) event.getX();
                y = (int) event.getY();
                p = event.getPressure();
                Point point = new Point(x, y, p, onTouchDownTime, onTouchUpTime);
                point2.add(point);
                performClick();
                return true;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        clickCount++;
        // getChildCount() - 1 is the marker count; once it reaches maxIndexCount further taps add
        // nothing here, though clickCount and point2 still grow.
        if (getChildCount() - 1 < maxIndexCount) {
            final PickTouchIndexView touchIndexView = new PickTouchIndexView(getContext());
            touchIndexView.setIndex(curIndex);
            Point point = new Point(x, y, p, onTouchDownTime, onTouchUpTime);
            point1.add(point);
            touchIndexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curIndex = touchIndexView.getIndex();
                    removeWithIndex(curIndex);
                    Log.d(TAG, "onClick: index = " + curIndex);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Shifts the marker by half of Utils.dp2px(40) to centre it on the tap; if that call
            // returned 120, a tap at x = 300 gives leftMargin 240.
            lp.leftMargin = (int) (x - Utils.dp2px(40) / 2.f);
            lp.topMargin = (int) (y - Utils.dp2px(40) / 2.f);
            // Inserted at curIndex so child position matches the marker's number; the Point is
            // kept as the tag so removal can find it in point1.
            addView(touchIndexView, curIndex, lp);
            touchIndexView.setTag(point);
            curIndex++;
            // Fires right after the marker numbered maxIndexCount is placed: with the default 5,
            // curIndex becomes 6 after the fifth marker, and 6 - 1 == 5.
            if (curIndex - 1 == maxIndexCount) {
                if (mListener != null) {
                    mListener.trigger(initTime, firstClickTime, System.currentTimeMillis(), point1, point2, point2.size());
                }
            }
        }
    }

    /**
     * Deletes child index repeatedly, since later children shift down each time, which removes
     * that marker and every later one. With markers 1 to 4 and curIndex 5, tapping marker 2
     * removes three children and sets curIndex to 2.
     */
    private void removeWithIndex(int index) {
        for (int i = index; i < curIndex; i++) {
            View removedView = getChildAt(index);
            if (removedView instanceof PickTouchIndexView) {
                Point removedPoint = (Point) removedView.getTag();
                point1.remove(removedPoint);
            }
            removeViewAt(index);
        }
        curIndex = index;
    }

    public void clearAllIndex() {
        // Removes every child but the layout at position 0 and restarts numbering at 1; point2 and
        // firstClickTime are left as they are.
        removeViews(1, getChildCount() - 1);
        curIndex = 1;
        clickCount = 0;
        point1.clear();
    }

    public void setMaxIndexCount(int maxIndexCount) {
        this.maxIndexCount = maxIndexCount;
    }

    public int getMaxIndexCount() {
        return maxIndexCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setClickable(boolean clickable) {
        Log.d(TAG, "setClickable: " + clickable);
        //暂时不处理顶层View;
        for (int i = 1; i < getChildCount(); i++) {
            // The loop starts at 1, so child 0, the inflated layout, keeps its own clickability
            // while the markers follow this view.
            View childView = getChildAt(i);
            childView.setClickable(clickable);
        }
        super.setClickable(clickable);
    }

    public interface TriggerVerifyListener {
        void trigger(long initTime, long firstClickTime, long triggerTime, List<Point> point1, List<Point> point2, int touchPointCount);
    }
}
