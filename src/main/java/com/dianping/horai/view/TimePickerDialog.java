/*
 * Dialog with one 24-hour time picker, preset from an "HH:mm" string, that reports the chosen hour
 * and minute to an ITimeChange callback. setTimeChange supplies the callback and the string, and
 * must run before the first show, when onCreate parses the string.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.dianping.horai.common.R;

public class TimePickerDialog extends Dialog {
    private String mData;
    private ITimeChange timeChange;
    private int hourOfDay, minute;

    public TimePickerDialog(@NonNull Context context) {
        super(context);
    }

    public TimePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public TimePickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * startDate should be "HH:mm"; for null or malformed input the parse error is caught in
     * initView and the picker is not preset.
     */
    public void setTimeChange(ITimeChange timeChange, String startDate) {
        this.timeChange = timeChange;
        this.mData = startDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker_layout);
        initView();
    }

    private void initView() {
        TimePicker timePickView = (TimePicker) findViewById(R.id.timePickView);
        View submitBtn = findViewById(R.id.submitBtn);
        View cancelBtn = findViewById(R.id.cancelBtn);
        timePickView.setIs24HourView(true);
        // Parse errors are swallowed. The fields then keep earlier values (0 at first). Below API
        // 23 the picker is preset through the older setters.
        try {
            hourOfDay = Integer.valueOf(mData.split(":")[0]);
            minute = Integer.valueOf(mData.split(":")[1]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickView.setHour(hourOfDay);
                timePickView.setMinute(minute);
            } else {
                timePickView.setCurrentHour(hourOfDay);
                timePickView.setCurrentMinute(minute);
            }
        } catch (Throwable throwable) {

        }
        // The lambda parameters shadow the fields, which is why the fields are reached through the
        // qualified this.
        timePickView.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            TimePickerDialog.this.hourOfDay = hourOfDay;
            TimePickerDialog.this.minute = minute;
        });
        // Submit reports the current hour and minute but leaves the dialog open; here only cancel
        // or an outside touch dismisses it.
        submitBtn.setOnClickListener(view -> {
            if (timeChange != null) {
                timeChange.timeChange(hourOfDay, minute);
            }
        });
        cancelBtn.setOnClickListener(view -> TimePickerDialog.this.dismiss());
    }

    public interface ITimeChange {
        void timeChange(int hourOfDay, int minute);
    }
}
