/*
 * Row holder that finds its views once at construction and, on each bind, links itself to the item
 * and refreshes its views from it.
 */
package com.dianping.horai.base.view.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T extends BaseRecyclerItem> extends RecyclerView.ViewHolder {

    protected T mData;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Runs inside the superclass constructor, so subclass field initializers have not run yet
        // when bindView is called.
        bindView(itemView);
    }

    protected abstract void bindView(View view);

    protected void checkData(T data) {
        if (data == null) {
            return;
        }
        data.bindHolder(this);
    }

    public void onBindData(T data) {
        mData = data;
        mData.bindHolder(this);
        bindData(mData);
    }

    public View getItemView(){
        return itemView;
    }

    protected abstract void bindData(T data);

}
