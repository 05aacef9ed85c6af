/*
 * Recycler adapter that takes a list of BaseRecyclerItem, so title rows and table rows can be
 * mixed in one list handled by BaseAdapter.
 */
package com.dianping.horai.nextmodule.connect.adapter;

import com.dianping.horai.base.view.recycleview.BaseAdapter;
import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;

import java.util.ArrayList;

public class TableListAdapter extends BaseAdapter<BaseRecyclerItem> {
    public TableListAdapter(ArrayList<BaseRecyclerItem> items) {
        super(items);
    }
}
