/*
 * Dialog for picking a date range on a calendar limited to the past 30 days through today. A range
 * passed in the arguments under "startCal" and "endCal" as java.util.Calendar values is
 * preselected. Taps arrive through the library's range-select listener, which updates
 * startCalendar and endCalendar and mirrors them into selectedDate. The confirm button hands
 * selectedDate to the Callback, and cancel calls onCancelled; both then dismiss. A month-change
 * listener keeps the year and month header in step with the visible page.
 */
package com.dianping.horai.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.dianping.horai.base.base.HoraiBaseDialogFragment;
import com.dianping.horai.common.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDialogFragment extends HoraiBaseDialogFragment implements CalendarView.OnCalendarInterceptListener {
    private CalendarView calendarView;

    /**
     * Year and month of the page shown, kept current by the month-change listener and used for the
     * header text.
     */
    private int curMonth;
    private int curYear;

    private ImageView pre;
    private ImageView next;
    private TextView year_month;
    private TextView btn_cancel;
    private TextView btn_sure;

    Callback mCallback;

    /**
     * The calendar library's own Calendar type, not java.util.Calendar, holding the chosen
     * endpoints. A first tap sets both to the same day.
     */
    private Calendar startCalendar = new Calendar();
    private Calendar endCalendar = new Calendar();

    DateFormat mDateFormatter;
    DateFormat mTimeFormatter;

    SelectedDate selectedDate;

    public CalendarDialogFragment() {
        mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    protected int layout() {
        return R.layout.layout_calendar;
    }

    /**
     * Resizes the dialog window each time it starts: full width, content height, centred, with a
     * 60% dim behind it.
     */
    @Override
    public void onStart() {
        super.onStart();

        final Window window = getDialog().getWindow();
        // Drops the default window background so that only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.x = 0;
        lp.y = 0;

        // dimAmount takes effect only while FLAG_DIM_BEHIND is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    protected void initView(View view) {
        calendarView = view.findViewById(R.id.calendarView);
        year_month = view.findViewById(R.id.year_month);
        calendarView.setOnCalendarInterceptListener(this);

        long currentTime = System.currentTimeMillis();
        // The long literal keeps the product out of int arithmetic: 30 days in milliseconds is
        // 2,592,000,000, which exceeds the int maximum of 2,147,483,647.
        long startTime = currentTime - 30l * 24 * 60 * 60 * 1000;

        // Formatting as yyyy-MM-dd and splitting on "-" yields year, month and day as three
        // numeric strings for setRange.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(startTime);
        String[] startDates = currentDate.split("-");

        if (startDates != null) {
            // Selectable days run from 30 days ago through the calendar's current day.
            calendarView.setRange(Integer.parseInt(startDates[0]), Integer.parseInt(startDates[1]), Integer.parseInt(startDates[2]),
                    calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            java.util.Calendar startCalendarTemp = (java.util.Calendar) bundle.getSerializable("startCal");
            java.util.Calendar endCalendarTemp = (java.util.Calendar) bundle.getSerializable("endCal");

            // selectedDate is created here when arguments exist, otherwise on the first tap. The
            // range listener and the confirm button both use it.
            selectedDate = new SelectedDate(startCalendarTemp, endCalendarTemp);

            // With a preset range, the endpoints are read through the same format-and-split step,
            // then the view scrolls to the start month, labels it and selects the range.
            if (startCalendarTemp != null) {
                String currentStartDate = new SimpleDateFormat("yyyy-MM-dd").format(startCalendarTemp.getTime());
                String[] startDate = currentStartDate.split("-");
                startCalendar.setYear(Integer.parseInt(startDate[0]));
                startCalendar.setMonth(Integer.parseInt(startDate[1]));
                startCalendar.setDay(Integer.parseInt(startDate[2]));

                String currentEndDate = new SimpleDateFormat("yyyy-MM-dd").format(endCalendarTemp.getTime());
                String[] endDate = currentEndDate.split("-");
                endCalendar.setYear(Integer.parseInt(endDate[0]));
                endCalendar.setMonth(Integer.parseInt(endDate[1]));
                endCalendar.setDay(Integer.parseInt(endDate[2]));

                calendarView.scrollToCalendar(Integer.parseInt(startDate[0]), Integer.parseInt(startDate[1]), Integer.parseInt(startDate[2]));

                year_month.setText(startDate[0] + "年" + startDate[1] + "月");
                calendarView.setSelectCalendarRange(Integer.parseInt(startDate[0]), Integer.parseInt(startDate[1]), Integer.parseInt(startDate[2]), Integer.parseInt(endDate[0]), Integer.parseInt(endDate[1]), Integer.parseInt(endDate[2]));

                // Posted so the redraw happens after the view has applied the range and been laid
                // out.
                calendarView.post(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.update();
                    }
                });
            } else {
                // Without a preset start, the header shows the current month and the view scrolls
                // to today once laid out.
                curYear = calendarView.getCurYear();
                curMonth = calendarView.getCurMonth();

                year_month.setText(curYear + "年" + curMonth + "月");

                calendarView.post(new Runnable() {
                    @Override
                    public void run() {
                        calendarView.scrollToCurrent();
                    }
                });
            }
        } else {
            curYear = calendarView.getCurYear();
            curMonth = calendarView.getCurMonth();

            year_month.setText(curYear + "年" + curMonth + "月");

            calendarView.post(new Runnable() {
                @Override
                public void run() {
                    calendarView.scrollToCurrent();
                }
            });
        }

        // Fired when the user pages months; it keeps curYear, curMonth and the header in sync.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                curYear = year;
                curMonth = month;

                year_month.setText(year + "年" + month + "月");
            }
        });

        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {

            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {

            }

            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
                // A first tap makes a one-day range, so confirming after a single tap still yields
                // a start and end. A second tap sets only the end.
                if (!isEnd) {
                    startCalendar = calendar;
                    endCalendar = calendar;
                } else {
                    endCalendar = calendar;
                }

                if (selectedDate == null) {
                    selectedDate = new SelectedDate(null, null);
                }
                // Both dates are rebuilt on every tap from unpadded "y-M-d" text; for example,
                // month 3 day 5 gives "...-3-5", which the yyyy-MM-dd parser still accepts because
                // SimpleDateFormat ignores field width when parsing numbers.
                selectedDate.setFirstDate(CalendarFromDateString(startCalendar.getYear() + "-" + startCalendar.getMonth() + "-" + startCalendar.getDay()));
                selectedDate.setSecondDate(CalendarFromDateString(endCalendar.getYear() + "-" + endCalendar.getMonth() + "-" + endCalendar.getDay()));
            }
        });

        btn_sure = view.findViewById(R.id.btn_sure);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // The SelectedDate is passed as kept; it is null when the dialog was opened
                    // without arguments and no day was tapped.
                    mCallback.onDateTimeRecurrenceSet(selectedDate);
                }
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                dismiss();
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string into a java.util.Calendar at midnight in the default time zone.
     * If parsing fails, it logs and returns a Calendar holding the current time instead of null.
     */
    private java.util.Calendar CalendarFromDateString(String startString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(startString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        } else {
            DriverManager.println("日期解析失败！");
            calendar.setTime(calendar.getTime());
        }

        return calendar;
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    /**
     * Confirm delivers the kept SelectedDate; cancel reports that the dialog closed without a
     * choice.
     */
    public interface Callback {
        void onDateTimeRecurrenceSet(SelectedDate selectedDate);

        void onCancelled();
    }
}
