/*
 * A menu row that inflates its own layout into this FrameLayout and exposes its name text and two
 * red-dot markers. Each constructor runs init, so the child views exist before any setter is
 * called. setValue and getValue write and read the name, and the two refresh methods hide the
 * markers.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class QueueMenuView extends FrameLayout {
    protected TextView nameView;
    protected View redPointView;
    protected View redPointNewView;
    public QueueMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public QueueMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QueueMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.popupwindow_queue_menu_view, this, true);

        nameView = findViewById(R.id.setting);
        redPointView = findViewById(R.id.redPoint);
        redPointNewView = findViewById(R.id.redPointNew);
    }

    public void setValue(String name) {
        // A null name leaves the current text in place.
        if (name != null) {
            nameView.setText(name);
        }
    }

    public String getValue() {
        return nameView.getText().toString();
    }

    public void refreshPoint(){
        // INVISIBLE rather than GONE keeps the dot's space, so hiding it does not shift the row's
        // layout.
        redPointView.setVisibility(View.INVISIBLE);
    }

    public void refreshPointNew(){
        redPointNewView.setVisibility(View.INVISIBLE);
    }

}
