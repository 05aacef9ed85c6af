// Stand-in for com.appeaser.sublimepickerlibrary.datepicker.SelectedDate (SublimePicker 2.x): a single day or a range
// of two days; start and end are the earlier and later of the two.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
    private Calendar mFirstDate;
    private Calendar mSecondDate;

    public SelectedDate(Calendar startDate, Calendar endDate) {
        mFirstDate = startDate;
        mSecondDate = endDate;
    }

    public SelectedDate(Calendar date) {
        this(date, date);
    }

    public void setFirstDate(Calendar firstDate) {
        mFirstDate = firstDate;
    }

    public void setSecondDate(Calendar secondDate) {
        mSecondDate = secondDate;
    }

    public Calendar getStartDate() {
        if (mFirstDate == null || mSecondDate == null) {
            return mFirstDate != null ? mFirstDate : mSecondDate;
        }
        return mFirstDate.compareTo(mSecondDate) <= 0 ? mFirstDate : mSecondDate;
    }

    public Calendar getEndDate() {
        if (mFirstDate == null || mSecondDate == null) {
            return mFirstDate != null ? mFirstDate : mSecondDate;
        }
        return mFirstDate.compareTo(mSecondDate) <= 0 ? mSecondDate : mFirstDate;
    }
}
