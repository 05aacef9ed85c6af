/*
 * Phone row that inflates settings_phone into a SettingsPhoneHolder and turns a click into a call
 * on its iPhone callback.
 */
package com.dianping.horai.common.settings;

import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsPhoneItem extends BaseRecyclerItem {
    private iPhone iPhone;

    public SettingsPhoneItem(int type, iPhone iPhone) {
        super(type);
        this.iPhone = iPhone;
    }

    @Override
    public int getLayoutID() {
        return R.layout.settings_phone;
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        return new SettingsPhoneHolder(view);
    }

    @Override
    public void onClick(int viewType) {
        // The view type is ignored; with no callback the click does nothing.
        if (iPhone != null) {
            iPhone.onClick();
        }
    }

    public interface iPhone {
        void onClick();
    }
}
