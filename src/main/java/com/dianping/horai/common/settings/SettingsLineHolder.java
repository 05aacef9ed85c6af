/*
 * Holder for a divider row that holds two line views and shows exactly one of them, chosen by the
 * item's line type.
 */
package com.dianping.horai.common.settings;

import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsLineHolder extends BaseViewHolder<SettingsLineItem> {
    private View line1View;
    private View line2View;

    public SettingsLineHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(SettingsLineItem data) {
        if (data == null) {
            return;
        }
        // Any line type other than TYPE_1 shows the second line, matching the item's fallback to
        // TYPE_2.
        if (data.getLineType() == SettingsLineItem.TYPE_1) {
            line1View.setVisibility(View.VISIBLE);
            line2View.setVisibility(View.GONE);
        } else {
            line1View.setVisibility(View.GONE);
            line2View.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindView(View itemView) {
        line1View = itemView.findViewById(R.id.line_1);
        line2View = itemView.findViewById(R.id.line_2);
    }
}
