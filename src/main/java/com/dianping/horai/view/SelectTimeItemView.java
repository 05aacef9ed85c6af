/*
 * A row for one time entry with a title, the time text and a trash icon, reporting clicks by
 * position to an ISelect callback. setData stores the position and time and shows a numbered
 * title. Both click listeners read the stored index when clicked, so rebinding the row with a new
 * index changes what is reported.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class SelectTimeItemView extends RelativeLayout {
    private TextView titleView;
    private TextView timeView;
    private View trashView;
    private String mData;
    private int index;
    private ISelect mSelect;

    public SelectTimeItemView(Context context) {
        super(context);
        initd(context);
    }

    public SelectTimeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public SelectTimeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private void initd(Context context) {
        LayoutInflater.from(context).inflate(R.layout.select_time_item_view, this, true);
        titleView = findViewById(R.id.title);
        timeView = findViewById(R.id.time);
        trashView = findViewById(R.id.trash);
        // The trash view handles its own click, so a tap on it reports only onTrashClick, not
        // onItemClick.
        trashView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelect != null) {
                    mSelect.onTrashClick(index);
                }
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelect != null) {
                    mSelect.onItemClick(index);
                }
            }
        });
    }

    public void setData(int index, String time) {
        this.index = index;
        mData = time;
        timeView.setText(mData);
        // Titles count from one: index 0 shows the label followed by 1, index 2 followed by 3.
        titleView.setText("时间" + (this.index + 1));
        // The first entry never shows a delete icon, so it cannot be removed from this row; every
        // later entry can.
        if (this.index == 0) {
            trashView.setVisibility(View.GONE);
        } else {
            trashView.setVisibility(View.VISIBLE);
        }
    }

    public void setISelect(ISelect iSelect) {
        this.mSelect = iSelect;
    }

    public interface ISelect {
        public void onItemClick(int index);

        public void onTrashClick(int index);
    }

}
