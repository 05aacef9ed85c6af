/*
 * Drives a RecyclerView from a list of self-describing items: getItemViewType records the position
 * it is asked about, onCreateViewHolder lets the item at that position inflate the holder, and
 * onBindViewHolder hands each holder the item at its position.
 */
package com.dianping.horai.common.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseAdapter<T extends BaseRecyclerItem> extends RecyclerView.Adapter<BaseViewHolder> {
    protected ArrayList<T> dataList;

    // Position last passed to getItemViewType; its item creates the view holder.
    private int mPosition;

    public BaseAdapter(ArrayList<T> list) {
        // Null becomes an empty list; any other list is kept by reference, so later changes to it
        // show up after a notify.
        if (list == null) {
            this.dataList = new ArrayList<T>();
        } else {
            this.dataList = list;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Depends on getItemViewType having just run for the position being created; that item
        // builds the holder for type i.
        BaseRecyclerItem baseRecyclerItem = dataList.get(mPosition);
        return baseRecyclerItem.onCreateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        baseViewHolder.onBindData(dataList.get(i));
    }


    @Override
    public int getItemViewType(int i) {
        mPosition = i;
        return dataList.get(i).getType();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }
}
