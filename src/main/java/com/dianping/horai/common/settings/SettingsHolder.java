/*
 * Holder for a regular settings row: bindData reads name, value, flags and colors from a
 * SettingsItem plus the account's login state, and a click on the row is passed to the bound item.
 */
package com.dianping.horai.common.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsHolder extends BaseViewHolder<SettingsItem> implements View.OnClickListener {
    private TextView nameView;
    private TextView valueView;
    private View redView;
    private ImageView arrowView;
    private View container;

    public SettingsHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(SettingsItem data) {
        if (data == null) {
            return;
        }
        nameView.setText(data.getName());
        String value = data.getValue();
        // In free-login mode, items not marked free-use show a fixed message in place of their
        // value.
        boolean isLoginLimit = HoraiAccountManager.getInstance().isFreeLogin();
        boolean isCanUse = data.isCanFreeUse();
        if (isLoginLimit && !isCanUse) {
            value = "登录后可用";
        }
        valueView.setText(value);


        redView.setVisibility(data.showRedIcon() ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(data.showArrow() ? View.VISIBLE : View.GONE);

        // Both branches set every color and the arrow image because a recycled holder keeps
        // whatever the previous row left.
        if (data.showClickState()) {
            nameView.setTextColor(SettingsItem.whiteColor);
            valueView.setTextColor(SettingsItem.whiteColor);
            arrowView.setImageResource(R.drawable.table_arrow_right_activated);
            container.setBackgroundColor(SettingsItem.blueColor);
        } else {
            nameView.setTextColor(SettingsItem.nameColorNormal);
            valueView.setTextColor(SettingsItem.valueColorNormal);
            arrowView.setImageResource(R.drawable.table_arrow_right);
            container.setBackgroundColor(SettingsItem.whiteColor);
        }
        // Applied after the branch so a custom value color wins even over the highlight colors;
        // for example a provider color of 0xFFFF0000 replaces whiteColor on a highlighted row.
        if (data.isValueColorFource()) {
            valueView.setTextColor(data.getValueColor());
        }

    }

    @Override
    protected void bindView(View itemView) {
        itemView.setOnClickListener(this);
        nameView = itemView.findViewById(R.id.settings_name);
        valueView = itemView.findViewById(R.id.settings_value);
        redView = itemView.findViewById(R.id.newPoint);
        arrowView = itemView.findViewById(R.id.settings_right_icon);
        container = itemView.findViewById(R.id.settings_item);
    }

    @Override
    public void onClick(View v) {
        // mData is null until the first bind, so clicks before that are ignored.
        if (mData != null) {
            mData.onClick(mData.getType());
        }
    }
}
