/*
 * Holder for the phone row; it binds no data and only registers itself as the row's click
 * listener, forwarding each click to the bound item once one is set.
 */
package com.dianping.horai.common.settings;

import android.view.View;

import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsPhoneHolder extends BaseViewHolder<SettingsPhoneItem> implements View.OnClickListener {
    public SettingsPhoneHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(SettingsPhoneItem data) {

    }

    @Override
    protected void bindView(View itemView) {
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mData != null) {
            mData.onClick(mData.getType());
        }
    }
}
