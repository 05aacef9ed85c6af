/*
 * Adapter for the settings list, with view-type constants for its rows and a way to swap the whole
 * list.
 */
package com.dianping.horai.common.settings;

import com.dianping.horai.common.recycler.BaseAdapter;
import com.dianping.horai.common.recycler.BaseRecyclerItem;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter<BaseRecyclerItem> {
    public static final int TYPE_DVD    = 0;
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_PHONE  = 2;
    public static final int TYPE_HEADER = 3;

    public SettingsAdapter(ArrayList<BaseRecyclerItem> list) {
        super(list);
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows zero rows because
     * getItemCount checks for it.
     */
    public void updateData(ArrayList<BaseRecyclerItem> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }
}
