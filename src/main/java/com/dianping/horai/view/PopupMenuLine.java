package com.dianping.horai.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.common.R;

/**
 * The divider QueuePopupMenuNew puts between two menu rows: a full-width grey line one pixel high.
 */
public class PopupMenuLine extends View {
    public PopupMenuLine(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setBackgroundResource(R.color.divide_line_gray);
    }
}
