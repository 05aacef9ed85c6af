// Stand-in for com.appeaser.sublimepickerlibrary.helpers.SublimeOptions (SublimePicker 2.x): what the picker shows,
// the selectable date range, whether a range may be picked, and the preset dates.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

import java.util.Calendar;

public class SublimeOptions {
    public enum Picker {
        DATE_PICKER, TIME_PICKER, REPEAT_OPTION_PICKER, INVALID
    }

    public static final int ACTIVATE_DATE_PICKER = 0x01;

    private int mDisplayOptions = ACTIVATE_DATE_PICKER;
    private Picker mPickerToShow = Picker.DATE_PICKER;
    private long mMinDate = Long.MIN_VALUE;
    private long mMaxDate = Long.MIN_VALUE;
    private boolean mCanPickDateRange;
    private SelectedDate mDateParams;

    public SublimeOptions setDateRange(long minDate, long maxDate) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        mPickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        mDisplayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        mCanPickDateRange = canPickDateRange;
        return this;
    }

    public SublimeOptions setDateParams(Calendar startCal, Calendar endCal) {
        mDateParams = new SelectedDate(startCal, endCal);
        return this;
    }

    /** {min, max} in milliseconds; Long.MIN_VALUE where not set. */
    public long[] getDateRange() {
        return new long[]{mMinDate, mMaxDate};
    }

    public boolean canPickDateRange() {
        return mCanPickDateRange;
    }

    public SelectedDate getDateParams() {
        return mDateParams;
    }

    /**
     * This stub also requires DATE_PICKER as the picker to show, while the library checks the
     * display flag alone.
     */
    public boolean isDatePickerActive() {
        return (mDisplayOptions & ACTIVATE_DATE_PICKER) != 0 && mPickerToShow == Picker.DATE_PICKER;
    }
}
