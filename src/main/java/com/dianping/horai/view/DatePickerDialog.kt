/*
 * Date picker dialog that passes the chosen day to submit as a local-time timestamp, with hour,
 * minute and second set to zero, and then closes.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.DatePicker

import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.common.R

import java.util.Calendar
import java.util.Date

class DatePickerDialog(context: Context, private val nowDate: Long, val submit: ((Long) -> Unit)?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(true)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_layout)
        initView()
    }

    fun initView() {
        // Days before today cannot be picked, because the minimum is one second before now.
        findViewById<DatePicker>(R.id.datePickView).minDate = currentTimeMillis() - 1000
        // A positive nowDate preselects that day. Zero or less leaves the picker on its default
        // date.
        if (nowDate > 0) {
            val calendar = Calendar.getInstance()
            calendar.time = Date(nowDate)
            findViewById<DatePicker>(R.id.datePickView).init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
        }
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            val y = findViewById<DatePicker>(R.id.datePickView).year
            val m = findViewById<DatePicker>(R.id.datePickView).month
            val d = findViewById<DatePicker>(R.id.datePickView).dayOfMonth
            val calendar = Calendar.getInstance()
            // DatePicker and Calendar both count months from 0, so the month passes straight
            // through. Picking 5 March gives m = 2.
            calendar.set(y, m, d, 0, 0, 0)
            submit?.invoke(calendar.timeInMillis)
            dismiss()
        }
    }
}
