/*
 * Header row carrying only a name; it inflates the settings_header layout into a
 * SettingsHeaderHolder, which displays that name.
 */
package com.dianping.horai.common.settings;

import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.recycler.BaseViewHolder;

public class SettingsHeaderItem extends BaseRecyclerItem {
    private String name;

    /**
     * type is the RecyclerView view type; all items sharing it must build the same holder kind,
     * since holders are reused by type.
     */
    public SettingsHeaderItem(int type, String name) {
        super(type);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getLayoutID() {
        return R.layout.settings_header;
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        return new SettingsHeaderHolder(view);
    }
}
