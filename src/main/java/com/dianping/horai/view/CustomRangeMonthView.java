/*
 * Paints each day cell of a range-selecting month grid from the calendarview library. Selected
 * days get a rounded square, and a band joins them to selected neighbours. Days with a scheme get
 * a stroked ring, and day numbers are drawn with a paint chosen by selection, scheme, month and
 * range. onPreviewHook computes mRadius, which every later draw call uses for its shape size, so
 * it must run before them.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {

    private int mRadius;
    private int middleColor = Color.parseColor("#FFF9DE");
    private int selectedColor = Color.parseColor("#FFD100");
    private int middleTxtColor = Color.rgb(0x40, 0x40, 0x40);
    private int selectedTxtColor = Color.rgb(0xFF, 0xFF, 0xFF);

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division happens before the multiply. For a 100×80 cell, 80/5=16, and 16*2 gives
        // 32. For an 83-px side, 83/5=16 also gives 32, not 33.2.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // Stroke style makes the scheme circle an outline ring instead of a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isPreSelected, boolean isNextSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

        if (isPreSelected){
            if (isNextSelected){
                //前后都已选中：整格铺满区间背景
                mSelectedPaint.setColor(middleColor);
                // The band spans the full cell width at a height of 2*mRadius, so it meets the
                // bands of the neighbouring cells and forms one continuous bar.
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius,
                        mSelectedPaint);
            } else {
                //仅前一天选中：左半区间背景加选中样式
                mSelectedPaint.setColor(middleColor);
                // This day closes the range. The band covers only the left half, reaching the
                // previous day, and the square is drawn afterwards so it sits on top of the band's
                // end.
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius,
                        mSelectedPaint);

                mSelectedPaint.setColor(selectedColor);
                // The corner radius is a fixed 9 px, regardless of cell size.
                canvas.drawRoundRect(cx - mRadius, cy - mRadius,cx + mRadius, cy +mRadius,9,9,
                        mSelectedPaint);
            }
        }else if (isNextSelected){
            //仅后一天选中：右半区间背景
            mSelectedPaint.setColor(middleColor);
            // This day opens the range. The band covers only the right half, reaching the next
            // day.
            canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius,
                  mSelectedPaint);
            //选中样式
            mSelectedPaint.setColor(selectedColor);
            canvas.drawRoundRect(cx - mRadius, cy - mRadius,cx + mRadius, cy +mRadius,9,9,
                    mSelectedPaint);

        }else{
            //单独选中的日期
            mSelectedPaint.setColor(selectedColor);

            canvas.drawRoundRect(cx - mRadius, cy - mRadius,
                    cx + mRadius, cy + mRadius,9,9,
                    mSelectedPaint);
        }

        return false;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme ) {
        // The ring uses the same centre and radius as the selection square, so both frame the day
        // number alike.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }



    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // mTextBaseLine is an offset within the cell, and adding y gives the absolute baseline for
        // this row.
        final float baseLine = mTextBaseLine + y;
        final int cx = x + mItemWidth / 2;
        final boolean isInRange = isInRange(calendar);
        // A day intercepted by onCalendarIntercept counts as disabled.
        final boolean isEnable = !onCalendarIntercept(calendar);
        if (isSelected) {
            // A selected day always uses the selected text paint, even when it is today.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    mSelectTextPaint);

        } else if (hasScheme) {
            // Today's paint takes priority. Otherwise only current-month days that are in range
            // and enabled get the scheme paint, and all others get the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay()?mCurDayTextPaint:
                            calendar.isCurrentMonth() && isInRange && isEnable ?
                                    mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            // The rule matches the scheme branch, but the current-month paint is used instead of
            // the scheme paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baseLine,
                    calendar.isCurrentDay()?mCurDayTextPaint:
                            calendar.isCurrentMonth() && isInRange && isEnable ?
                                    mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
