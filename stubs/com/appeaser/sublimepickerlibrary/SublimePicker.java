// Stand-in for com.appeaser.sublimepickerlibrary.SublimePicker (SublimePicker 2.x), date part only: a header with the
// picked range, an android.widget.DatePicker limited to the options' range, and Cancel / OK. With range picking on,
// the first tap picks the start and the next tap on or after it the end; OK hands the dates to the listener.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SublimePicker extends FrameLayout {
    private SublimeListenerAdapter mListener;
    private Calendar mFirstDate;
    private Calendar mSecondDate;
    private boolean mAwaitingEnd;
    private TextView mHeader;
    private DatePicker mDatePicker;

    public SublimePicker(Context context) {
        super(context);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        if (options == null) {
            options = new SublimeOptions();
        }
        mListener = listener;
        final boolean canPickRange = options.canPickDateRange();
        SelectedDate preset = options.getDateParams();
        Calendar now = Calendar.getInstance();
        mFirstDate = preset != null && preset.getStartDate() != null ? preset.getStartDate() : now;
        mSecondDate = preset != null && preset.getEndDate() != null ? preset.getEndDate() : mFirstDate;
        mAwaitingEnd = false;

        removeAllViews();
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextSize(18);
        root.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDatePicker = new DatePicker(context);
        long[] range = options.getDateRange();
        if (range[1] != Long.MIN_VALUE) {
            mDatePicker.setMaxDate(range[1]);
        }
        if (range[0] != Long.MIN_VALUE) {
            mDatePicker.setMinDate(range[0]);
        }
        mDatePicker.init(mFirstDate.get(Calendar.YEAR), mFirstDate.get(Calendar.MONTH),
                mFirstDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year, monthOfYear, dayOfMonth);
                        // Range picking here takes two taps on the platform date picker, whereas
                        // the library's own date picker selects a range by long-pressing a day and
                        // dragging.
                        if (canPickRange && mAwaitingEnd && picked.compareTo(mFirstDate) >= 0) {
                            mSecondDate = picked;
                            mAwaitingEnd = false;
                        } else {
                            mFirstDate = picked;
                            mSecondDate = picked;
                            mAwaitingEnd = canPickRange;
                        }
                        updateHeader();
                    }
                });
        mDatePicker.setVisibility(options.isDatePickerActive() ? View.VISIBLE : View.GONE);
        root.addView(mDatePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancelled();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // No time picker is shown, so no hour and minute are picked.
                    mListener.onDateTimeRecurrenceSet(SublimePicker.this, new SelectedDate(mFirstDate, mSecondDate),
                            -1, -1);
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateHeader();
    }

    private void updateHeader() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String first = format.format(mFirstDate.getTime());
        String second = format.format(mSecondDate.getTime());
        mHeader.setText(first.equals(second) ? first : first + " - " + second);
    }
}
