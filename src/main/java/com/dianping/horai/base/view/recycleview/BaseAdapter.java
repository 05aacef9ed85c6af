/*
 * Adapts a list of BaseRecyclerItem models to a RecyclerView: each item reports its own view type
 * and inflates its own holder, and the holder fills itself from the item. Every change to the list
 * ends in a full notifyDataSetChanged.
 */
package com.dianping.horai.base.view.recycleview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseAdapter<T extends BaseRecyclerItem> extends RecyclerView.Adapter<BaseViewHolder> {

    protected ArrayList<T> dataList;
    /**
     * The last position passed to getItemViewType; onCreateViewHolder reads it to pick which item
     * builds the holder.
     */
    private int mPosition;

    public BaseAdapter(ArrayList<T> dataList) {
        if (dataList == null) {
            this.dataList = new ArrayList<>();
        } else {
            this.dataList = dataList;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Relies on getItemViewType having just run for the position being created, since the item
        // at mPosition, not the type argument, chooses the layout.
        return dataList.get(mPosition).onCreateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.onBindData(dataList.get(position));
    }


    @Override
    public int getItemViewType(int position) {
        mPosition = position;
        return dataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    /**
     * A null list becomes an empty one, so later calls never meet null; a non-null list is stored
     * by reference, not copied.
     */
    public void updateData(ArrayList<T> data) {
        if (data != null) {
            this.dataList = data;
            notifyDataSetChanged();
        } else {
            this.dataList = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    public void addItem(T item){
        if (item == null){
            return;
        }
        if (dataList == null){
            dataList = new ArrayList<>();
        }
        dataList.add(item);
        notifyDataSetChanged();
    }

    public ArrayList<T> getList(){
        return dataList;
    }

    public void removeItem(T item){
        if (item == null){
            return;
        }
        if (dataList == null){
            return;
        }
        dataList.remove(item);
        notifyDataSetChanged();
    }

}
