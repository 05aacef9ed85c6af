/*
 * A dialog header that inflates its own layout and forwards clicks on its close view to a listener
 * set through setOnClick. The listener is looked up at click time, so it may be set or replaced
 * after inflation, and a click with none set does nothing.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dianping.horai.common.R;

public class SelectDialogHeaderView extends RelativeLayout {
    private OnClickListener closeListener;

    public SelectDialogHeaderView(Context context) {
        super(context);
        initd(context);
    }

    public SelectDialogHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public SelectDialogHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private void initd(Context context) {
        LayoutInflater.from(context).inflate(R.layout.select_header_layout, this, true);
        // Each constructor runs initd, so the close view is wired however the header is created.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
            }
        });
    }

    public void setOnClick(OnClickListener l) {
        closeListener = l;
    }

}
