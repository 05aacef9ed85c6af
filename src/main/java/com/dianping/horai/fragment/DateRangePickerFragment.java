/*
 * Wraps a SublimePicker in a dialog for choosing a date range. Calendars for start and end come in
 * through the arguments bundle. getOptions turns them into picker options bounded to the last 30
 * days. The picker reports cancel or a chosen selection to mListener, which forwards it to the
 * optional Callback and then dismisses the dialog.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateRangePickerFragment extends DialogFragment {
    SublimePicker mSublimePicker;
    Callback mCallback;

    /**
     * Both handlers call the callback only if one was set, then always dismiss, so a result is
     * delivered at most once per showing.
     */
    SublimeListenerAdapter mListener = new SublimeListenerAdapter() {
        @Override
        public void onCancelled() {
            if (mCallback != null) {
                mCallback.onCancelled();
            }
            dismiss();
        }

        @Override
        public void onDateTimeRecurrenceSet(SublimePicker sublimePicker,
                                            SelectedDate selectedDate, int hourOfDay,
                                            int minute) {
            if (mCallback != null) {
                mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute);
            }
            dismiss();
        }

    };

    DateFormat mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM,
            Locale.getDefault());
    DateFormat mTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    public interface Callback {

        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                     int hourOfDay, int minute);

    }

    /**
     * The time formatter is pinned to GMT+0 as soon as the fragment is constructed.
     */
    public DateRangePickerFragment() {
        mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSublimePicker = (SublimePicker) getActivity().getLayoutInflater().inflate(
                R.layout.sublime_picker, container);
        Bundle arguments = getArguments();
        // With no arguments, the picker is returned without initializePicker being called.
        // getSerializable returns null for a missing key, so either calendar may be null.
        if(arguments!=null){
            Calendar startCal = (Calendar) arguments.getSerializable("startCal");
            Calendar endCal = (Calendar) arguments.getSerializable("endCal");
            // Only the options half of the pair is used; the Boolean is ignored.
            Pair<Boolean, SublimeOptions> optionsPair = getOptions(startCal, endCal);
            mSublimePicker.initializePicker(optionsPair.second, mListener);

        }


        return mSublimePicker;
    }

    /**
     * Builds the picker options: a date-range picker limited to the last 30 days,
     * preset to the given start and end dates.
     *
     * @return the pair containing display options.
     */
    Pair<Boolean, SublimeOptions> getOptions(Calendar startCalendar, Calendar endCalendar) {
        SublimeOptions options = new SublimeOptions();
        long time = CommonUtilsKt.currentTimeMillis();
        // One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int. Multiplying by 30L makes
        // the result a long, 2,592,000,000 ms; that is above Integer.MAX_VALUE (2,147,483,647), so
        // an int multiply would overflow.
        long ONE_MONTH = 24 * 60 * 60 * 1000 * 30L;
        long endMis = time;
        long startMis = time - ONE_MONTH;
        // Selectable dates run from exactly 30 days before the current time up to the current
        // time.
        options.setDateRange(startMis, endMis);
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);

        // Only the date picker is enabled
        options.setDisplayOptions(1);
        // Can select a date range
        options.setCanPickDateRange(true);
        options.setDateParams(startCalendar, endCalendar);
        // The first element is always true.
        return new Pair<>(true, options);
    }
}
