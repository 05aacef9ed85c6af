/*
 * Holder for a settings header row: it looks up the text view once in bindView and writes the
 * header item's name into it on each bind.
 */
package com.dianping.horai.common.settings;

import android.view.View;
import android.widget.TextView;

import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsHeaderHolder extends BaseViewHolder<SettingsHeaderItem> {
    private TextView headerNameView;

    public SettingsHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(SettingsHeaderItem data) {
        headerNameView.setText(data.getName());
    }

    @Override
    protected void bindView(View itemView) {
        headerNameView = itemView.findViewById(R.id.text);
    }
}
