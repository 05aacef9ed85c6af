/*
 * A form view for a broadcast play rule. One radio group chooses between a date option and a
 * weekday list, another between a time option and a pair of 24-hour start and end pickers, and a
 * DragProgressView sits alongside. All wiring happens in initView, which the constructors reach
 * through the three-argument one. The radio listeners only toggle the visibility of the weekday
 * list and the picker row, and weekday taps go to the adapter's selectItem. No getters are
 * exposed, so the chosen values stay in the child views and the adapter.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dianping.horai.adapter.WeekdaySelectAdapter;
import com.dianping.horai.base.view.AutoLineFeedLayoutManager;
import com.dianping.horai.common.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBroadcastPlayRuleView extends FrameLayout {

    /**
     * The other two constructors delegate here, so initView runs once per instance and after field
     * initializers such as weekdayList.
     */
    public SelectBroadcastPlayRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface OnSelectListener {
        void onChange();
    }

    public SelectBroadcastPlayRuleView(@NonNull Context context) {
        this(context, null);
    }

    public SelectBroadcastPlayRuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private RadioGroup dateSelectGroupView;

    private LinearLayout timePickLayout;
    private RadioGroup timeSelectGroupView;
    private DragProgressView dragProgressView;

    private TimePicker startTimePickView;
    private TimePicker endTimePickView;
    private RecyclerView weekdaySelectView;
    private WeekdaySelectAdapter weekdaySelectAdapter;

    private List<String> weekdayList = new ArrayList<>();

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_broadcast_edit_rule_layout, this);
        dateSelectGroupView = findViewById(R.id.dateSelectGroupView);
        // This listener reads weekdaySelectView, which is assigned further down; it fires only on
        // a later checked change, by which time the field is set.
        dateSelectGroupView.setOnCheckedChangeListener((group, checkedId) -> {
            // The first date option hides the weekday list; any other checked option shows it.
            if (checkedId == R.id.dateSelectView0) {
                weekdaySelectView.setVisibility(View.GONE);
            } else {
                weekdaySelectView.setVisibility(View.VISIBLE);
            }
        });
        timePickLayout = (LinearLayout) findViewById(R.id.timePickLayout);
        timeSelectGroupView = (RadioGroup) findViewById(R.id.timeSelectGroupView);
        timeSelectGroupView.setOnCheckedChangeListener((group, checkedId) -> {
            // Likewise the first time option hides the start and end pickers and any other option
            // shows them.
            if (checkedId == R.id.timeSelectView0) {
                timePickLayout.setVisibility(View.GONE);
            } else {
                timePickLayout.setVisibility(View.VISIBLE);
            }
        });
        startTimePickView = (TimePicker) findViewById(R.id.startTimePickView);
        startTimePickView.setIs24HourView(true);
        endTimePickView = (TimePicker) findViewById(R.id.endTimePickView);
        endTimePickView.setIs24HourView(true);
        dragProgressView = findViewById(R.id.voiceSeekView);
        dragProgressView.setOnChange((i) -> {
        });
        weekdaySelectView = findViewById(R.id.weekdaySelectView);
        AutoLineFeedLayoutManager autoLineFeedLayoutManager = new AutoLineFeedLayoutManager();
        weekdaySelectView.setLayoutManager(autoLineFeedLayoutManager);
        // Seven weekday labels, Monday through Sunday, in display order.
        weekdayList.add("周一");
        weekdayList.add("周二");
        weekdayList.add("周三");
        weekdayList.add("周四");
        weekdayList.add("周五");
        weekdayList.add("周六");
        weekdayList.add("周日");
        // Selection starts empty; the adapter receives this list together with the labels.
        ArrayList<String> selectId = new ArrayList<>();
        weekdaySelectAdapter = new WeekdaySelectAdapter(selectId, weekdayList);
        weekdaySelectView.setAdapter(weekdaySelectAdapter);
        weekdaySelectAdapter.setOnItemClick(v -> {
            weekdaySelectAdapter.selectItem(v);
        });
    }
}
