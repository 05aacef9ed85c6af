// Stand-in for com.haibin.calendarview.CalendarView (haibin CalendarView 3.x) in range-select mode: shows one month
// (the RangeMonthView named by the layout attribute month_view, else a plain one), moves between months by fling or
// scrollTo*, and selects a start and end day by taps within the range given to setRange.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CalendarView extends FrameLayout {
    private static final String TAG = "CalendarView";

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    /**
     * This stub has a single month view and no week bar, week view or year view. The library's
     * CalendarView holds a week bar and pagers of month and week views, so months slide by paging
     * there, while a fling here swaps the month at once.
     */
    private final RangeMonthView monthView;
    private final Calendar today;
    private Calendar minDate = Calendar.of(1971, 1, 1);
    private Calendar maxDate = Calendar.of(2055, 12, 31);
    private int showYear;
    private int showMonth;
    private Calendar selectStart;
    private Calendar selectEnd;

    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarRangeSelectListener rangeSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = Calendar.of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        today.setCurrentDay(true);
        // Only month_view is read, matched by name alone in any namespace, and every other layout
        // attribute is ignored. This stub is therefore always in range mode, unlike the library,
        // where range selection needs select_mode set to range_mode.
        monthView = createMonthView(context, attributeValue(attrs, "month_view"));
        monthView.attach(this);
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showYear = today.getYear();
        showMonth = today.getMonth();
        monthView.setup(showYear, showMonth, today);
    }

    private static String attributeValue(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static RangeMonthView createMonthView(Context context, String className) {
        if (className != null && className.length() > 0) {
            try {
                return (RangeMonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                Log.w(TAG, "cannot create month view " + className, e);
            }
        }
        return new PlainRangeMonthView(context);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    /** Limits the selectable days; days outside are drawn as not in range and refused on tap. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDate = Calendar.of(minYear, minYearMonth, minYearDay);
        maxDate = Calendar.of(maxYear, maxYearMonth, maxYearDay);
        if (selectStart != null && !isInRange(selectStart)) {
            selectStart = null;
            selectEnd = null;
        }
        monthView.invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        if (!isInRange(Calendar.of(year, month, day))) {
            return;
        }
        showMonth(year, month);
    }

    public void scrollToCurrent() {
        showMonth(today.getYear(), today.getMonth());
    }

    /** Selects start to end (inclusive) without calling the listener; refused when reversed or out of range. */
    public void setSelectCalendarRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        Calendar start = Calendar.of(startYear, startMonth, startDay);
        Calendar end = Calendar.of(endYear, endMonth, endDay);
        if (start.compareTo(end) > 0 || !isInRange(start) || !isInRange(end)) {
            return;
        }
        selectStart = start;
        selectEnd = end;
        monthView.invalidate();
    }

    public void update() {
        monthView.setup(showYear, showMonth, today);
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        monthView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    private void showMonth(int year, int month) {
        boolean changed = year != showYear || month != showMonth;
        showYear = year;
        showMonth = month;
        monthView.setup(year, month, today);
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Moves the shown month by the given count, staying within the range's months. */
    void scrollByMonths(int months) {
        int index = showYear * 12 + (showMonth - 1) + months;
        int year = index / 12;
        int month = index % 12 + 1;
        int minIndex = minDate.getYear() * 12 + minDate.getMonth() - 1;
        int maxIndex = maxDate.getYear() * 12 + maxDate.getMonth() - 1;
        if (index < minIndex || index > maxIndex) {
            return;
        }
        showMonth(year, month);
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(minDate) >= 0 && calendar.compareTo(maxDate) <= 0;
    }

    boolean isIntercepted(Calendar calendar) {
        return interceptListener != null && interceptListener.onCalendarIntercept(calendar);
    }

    boolean isSelected(Calendar calendar) {
        if (selectStart == null) {
            return false;
        }
        if (selectEnd == null) {
            return calendar.equals(selectStart);
        }
        return calendar.compareTo(selectStart) >= 0 && calendar.compareTo(selectEnd) <= 0;
    }

    /**
     * A tap starts a new range, or ends the open one; a day before the open start restarts the range there.
     * Intercepted days go to the intercept listener and days out of range are reported and refused.
     */
    void onDayClicked(Calendar calendar) {
        if (isIntercepted(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (!isInRange(calendar)) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        boolean isEnd;
        if (selectStart == null || selectEnd != null || calendar.compareTo(selectStart) < 0) {
            selectStart = calendar;
            selectEnd = null;
            isEnd = false;
        } else {
            selectEnd = calendar;
            isEnd = true;
        }
        if (!calendar.isCurrentMonth()) {
            showMonth(calendar.getYear(), calendar.getMonth());
        } else {
            monthView.invalidate();
        }
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(calendar, isEnd);
        }
    }

    /** The month view used when the layout names none: selected days on a filled band. */
    private static final class PlainRangeMonthView extends RangeMonthView {
        PlainRangeMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                         boolean isPreSelected, boolean isNextSelected) {
            mSelectedPaint.setColor(0xFFFFD100);
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f,
                    mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                  boolean isSelected) {
            boolean enabled = isInRange(calendar) && !onCalendarIntercept(calendar);
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine + y,
                    isSelected ? mSelectTextPaint
                            : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() && enabled ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
