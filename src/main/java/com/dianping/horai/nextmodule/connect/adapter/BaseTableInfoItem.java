/*
 * Abstract base for table-list rows that only forwards the layout resource id to BaseRecyclerItem
 * and adds no behaviour of its own.
 */
package com.dianping.horai.nextmodule.connect.adapter;

import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.base.view.recycleview.BaseViewHolder;

public abstract class BaseTableInfoItem extends BaseRecyclerItem<BaseViewHolder> {
    private static final String TAG = "TableInfoItem";

    public BaseTableInfoItem(int layoutID) {
        super(layoutID);
    }
}
