/*
 * Dialog with two 24-hour time pickers for choosing a start and end time of day, preset from
 * "HH:mm" strings passed to setTimeChange. initView parses the strings into four fields and keeps
 * those fields updated from the pickers. On submit it checks that the start comes before the end,
 * then reports both as zero-padded strings to the ITimeChange callback and dismisses.
 * setTimeChange must be called before the dialog is first shown, since onCreate reads the strings
 * once.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;

public class TimePeriodPickerDialog extends Dialog {

    private String startDate;
    private String endDate;
    private int startHourOfDay;
    private int startMinute;
    private int endHourOfDay;
    private int endMinute;
    private ITimeChange timeChange;

    public TimePeriodPickerDialog(@NonNull Context context) {
        super(context);
    }

    public TimePeriodPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public TimePeriodPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Either string may be null or empty; the start then defaults to 00:00 and the end to 23:59.
     */
    public void setTimeChange(ITimeChange timeChange, String start, String end) {
        this.timeChange = timeChange;
        this.startDate = start;
        this.endDate = end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_period_picker_layout);
        initView();
    }

    private void initView() {
        TimePicker startTimePickView = (TimePicker) findViewById(R.id.startTimePickView);
        TimePicker endTimePickView = (TimePicker) findViewById(R.id.endTimePickView);
        View submitBtn = findViewById(R.id.submitBtn);
        View cancelBtn = findViewById(R.id.cancelBtn);

        startTimePickView.setIs24HourView(true);
        endTimePickView.setIs24HourView(true);

        // Any parse failure, such as a string without a colon or with non-numeric parts, is
        // swallowed. Fields set before the failure keep their new values, and the remaining picker
        // presets are skipped.
        try {
            if (TextUtils.isEmpty(startDate)) {
                startHourOfDay = 0;
                startMinute = 0;
            } else {
                startHourOfDay = Integer.valueOf(startDate.split(":")[0]);
                startMinute = Integer.valueOf(startDate.split(":")[1]);
            }

            if (TextUtils.isEmpty(endDate)) {
                endHourOfDay = 23;
                endMinute = 59;
            } else {
                endHourOfDay = Integer.valueOf(endDate.split(":")[0]);
                endMinute = Integer.valueOf(endDate.split(":")[1]);
            }

            // API 23 added setHour/setMinute; older devices use setCurrentHour/setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startTimePickView.setHour(startHourOfDay);
                startTimePickView.setMinute(startMinute);
                endTimePickView.setHour(endHourOfDay);
                endTimePickView.setMinute(endMinute);
            } else {
                startTimePickView.setCurrentHour(startHourOfDay);
                startTimePickView.setCurrentMinute(startMinute);

                endTimePickView.setCurrentHour(endHourOfDay);
                endTimePickView.setCurrentMinute(endMinute);
            }
        } catch (Throwable throwable) {

        }
        // The fields change only when the user moves a picker, so untouched pickers submit the
        // preset values.
        startTimePickView.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            startHourOfDay = hourOfDay;
            startMinute = minute;
        });

        endTimePickView.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            endHourOfDay = hourOfDay;
            endMinute = minute;
        });

        submitBtn.setOnClickListener(view -> {
            // Compares minutes since midnight. For example, a start of 09:30 (570) against an end
            // of 09:00 (540) is rejected, and equal times are rejected too; the dialog stays open
            // after the toast.
            if (startHourOfDay * 60 + startMinute >= endHourOfDay * 60 + endMinute) {
                HoraiToastUtil.showShort(TimePeriodPickerDialog.this, "起始时间不得大于等于结束时间！");
                return;
            }
            if (timeChange != null) {
                // Values are zero-padded, so hour 9 and minute 5 become "09:05".
                String startData = String.format("%02d:%02d", startHourOfDay, startMinute);
                String endData = String.format("%02d:%02d", endHourOfDay, endMinute);
                timeChange.confirmPeriodTime(startData, endData);
            }
            // The dialog is dismissed even when no callback is set.
            TimePeriodPickerDialog.this.dismiss();
        });

        cancelBtn.setOnClickListener(view -> TimePeriodPickerDialog.this.dismiss());
    }

    public interface ITimeChange {
        void confirmPeriodTime(String start, String end);
    }
}
