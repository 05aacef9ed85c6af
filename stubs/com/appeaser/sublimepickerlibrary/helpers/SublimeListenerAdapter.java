// Stand-in for com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter (SublimePicker, in the shape its
// callers here override): told the picked dates, or that the picker was cancelled.
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

public abstract class SublimeListenerAdapter {
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate,
                                                 int hourOfDay, int minute);

    public abstract void onCancelled();
}
