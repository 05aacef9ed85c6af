// Stand-in for com.haibin.calendarview.RangeMonthView (haibin CalendarView 3.x): the month grid of a CalendarView in
// range mode. It lays out 6 weeks (Sunday first), calls the subclass hooks to draw each day, and passes taps and
// horizontal flings to its CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class RangeMonthView extends View {
    private static final int ROWS = 6;

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();

    private CalendarView calendarView;
    private final List<Calendar> items = new ArrayList<>();
    private final GestureDetector gestureDetector;

    public RangeMonthView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics());
        // These paints get fixed colours and a 15sp size; the library sets its month-view paints
        // from the CalendarView's layout attributes.
        initTextPaint(mCurMonthTextPaint, 0xFF111111, textSize);
        initTextPaint(mOtherMonthTextPaint, 0xFFE1E1E1, textSize);
        initTextPaint(mCurDayTextPaint, Color.RED, textSize);
        initTextPaint(mSelectTextPaint, Color.WHITE, textSize);
        initTextPaint(mSchemeTextPaint, 0xFF111111, textSize);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFFEFEFEF);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar calendar = calendarAt(e.getX(), e.getY());
                if (calendar != null && calendarView != null) {
                    calendarView.onDayClicked(calendar);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (calendarView == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                calendarView.scrollByMonths(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private static void initTextPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    void attach(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /** Fills the 42 cells of the month, starting on the Sunday on or before its first day. */
    void setup(int year, int month, Calendar today) {
        items.clear();
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        // Weeks always start on Sunday here; the library lets the week_start layout attribute
        // choose the first day.
        cursor.add(java.util.Calendar.DAY_OF_MONTH, -(cursor.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (int i = 0; i < ROWS * 7; i++) {
            Calendar day = Calendar.of(cursor.get(java.util.Calendar.YEAR), cursor.get(java.util.Calendar.MONTH) + 1,
                    cursor.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.equals(today));
            items.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row height is a fixed 48dp; the library takes the row height from the
        // calendar_height layout attribute.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMeasuredDimension(width, itemHeight * ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / ROWS;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean isSelected = calendarView != null && calendarView.isSelected(calendar);
            // hasScheme is always false here, so onDrawScheme is never called. The library marks a
            // day by calendar.hasScheme(), from schemes set on the CalendarView.
            boolean hasScheme = false;
            if (isSelected) {
                boolean isPreSelected = calendarView.isSelected(neighbour(calendar, -1));
                boolean isNextSelected = calendarView.isSelected(neighbour(calendar, 1));
                boolean drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, isPreSelected, isNextSelected);
                if (drawScheme && hasScheme) {
                    onDrawScheme(canvas, calendar, x, y, true);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y, false);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private static Calendar neighbour(Calendar calendar, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private Calendar calendarAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0 || x < 0 || y < 0) {
            return null;
        }
        int column = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        int index = row * 7 + column;
        if (column >= 7 || index >= items.size()) {
            return null;
        }
        Calendar day = items.get(index);
        Calendar copy = Calendar.of(day.getYear(), day.getMonth(), day.getDay());
        copy.setCurrentMonth(day.isCurrentMonth());
        copy.setCurrentDay(day.isCurrentDay());
        return copy;
    }

    /** Called before each draw, once the cell size is known. */
    protected void onPreviewHook() {
    }

    /** Draws a selected day; true also draws its scheme mark. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isPreSelected, boolean isNextSelected);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                       boolean isSelected);

    /** Whether the day lies in the CalendarView's range (setRange). */
    protected final boolean isInRange(Calendar calendar) {
        return calendarView == null || calendarView.isInRange(calendar);
    }

    /** Whether the CalendarView's intercept listener blocks the day. */
    protected final boolean onCalendarIntercept(Calendar calendar) {
        return calendarView != null && calendarView.isIntercepted(calendar);
    }
}
