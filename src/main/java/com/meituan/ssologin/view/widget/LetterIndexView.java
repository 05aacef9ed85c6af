/*
 * Vertical index strip that draws a list of strings in equal-height cells and reports which string
 * a finger drags over. onSizeChanged divides the view height into 27 cells and computes a top
 * margin that centers the list. setIndexList recomputes that margin for a new list. onDraw places
 * each string in the middle of its cell. onTouchEvent maps the finger's Y back to a cell using the
 * same cell height and margin. It calls onSelected while the finger moves and onCancel when the
 * gesture lifts or is cancelled.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LetterIndexView extends View {

    private OnLetterListener mOnLetterListener;
    private Paint mPaint;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * The cell height is always one 27th of the view height, whatever the list length. A list
     * longer than 27 gives a negative margin and runs past both edges.
     */
    private float mCellHeight = 0;
    private float mMargin = 0;
    private List<String> indexList = new ArrayList<>();

    public LetterIndexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LetterIndexView(Context context) {
        this(context, null);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setTextSize(Utils.sp2px(14, getResources().getDisplayMetrics()));
        mPaint.setColor(getResources().getColor(R.color.color_333333));
    }

    public void setOnLetterListener(OnLetterListener onLetterListener) {
        mOnLetterListener = onLetterListener;
    }

    public interface OnLetterListener {
        void onSelected(String indexString);
        void onCancel();
    }

    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
        // Before the first layout, mHeight and mCellHeight are 0, so the margin here is 0;
        // onSizeChanged recomputes it once the size is known.
        mMargin = (mHeight - mCellHeight * indexList.size()) / 2;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Example: a 540px-tall view gives 20px cells. With 10 entries the margin is (540 - 200) /
        // 2 = 170, so the list spans y 170 to 370.
        mCellHeight = mHeight / 27f;
        mMargin = (mHeight - mCellHeight * indexList.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(indexList.isEmpty()){
            return;
        }

        if (null != canvas) {
            for (int i = 0; i < indexList.size(); ++i) {
                String index = indexList.get(i);
                // x centers the glyph bounds horizontally. y puts the baseline so the text bounds
                // sit centered in cell i. Example: cell 20, text height 10, i = 1, margin 170
                // gives y = 10 + 5 + 20 + 170 = 205.
                float x = mWidth / 2f - getTextWidth(index) / 2;
                float y = mCellHeight / 2f + getTextHeight(index) / 2f + i * mCellHeight + mMargin;
                canvas.drawText(index, x, y, mPaint);
            }
        }
    }

    /**
     * getTextWidth measures the tight pixel bounds of the glyphs, not the advance width, and
     * allocates a new Rect on every call.
     */
    private float getTextWidth(String word) {
        Rect bounds = new Rect();
        mPaint.getTextBounds(word, 0, word.length(), bounds);
        return bounds.width();
    }

    private float getTextHeight(String word){
        Rect bounds = new Rect();
        mPaint.getTextBounds(word, 0, word.length(), bounds);
        return bounds.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only moves select an entry; ACTION_DOWN selects nothing. Example with margin 170
                // and cell 20: y = 195 gives (195 - 170) / 20 = 1.25, truncated to index 1.
                int indexPosition = (int) ((event.getY() - mMargin) / mCellHeight);
                if (indexPosition >= 0 && indexPosition < indexList.size()) {
                    if (null != mOnLetterListener) {
                        mOnLetterListener.onSelected(indexList.get(indexPosition));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (null != mOnLetterListener) {
                    mOnLetterListener.onCancel();
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture's move and
        // up events.
        return true;
    }
}
