/*
 * Divider row whose line type picks which of two lines its SettingsLineHolder shows; it inflates
 * settings_line.
 */
package com.dianping.horai.common.settings;

import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsLineItem extends BaseRecyclerItem {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    private int lineType;

    public SettingsLineItem(int type, int lineType) {
        super(type);
        // Values other than 1 or 2 fall back to TYPE_2, so 0 or 5 become 2; the line type is
        // separate from the view type passed to super.
        if (lineType != 1 && lineType != 2) {
            this.lineType = TYPE_2;
        } else {
            this.lineType = lineType;
        }
    }

    public int getLineType() {
        return lineType;
    }

    @Override
    public int getLayoutID() {
        return R.layout.settings_line;
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        return new SettingsLineHolder(view);
    }
}
