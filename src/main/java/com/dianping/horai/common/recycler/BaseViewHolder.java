/*
 * Base holder that finds its child views once when constructed and rebinds them to whichever item
 * it is given, keeping that item's holder back-reference pointing at the current holder.
 */
package com.dianping.horai.common.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T extends BaseRecyclerItem> extends RecyclerView.ViewHolder {
    protected T mData;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Runs inside the base constructor, before subclass field initializers, so fields a
        // subclass sets in bindView must have no initializers or they would be reset.
        bindView(itemView);
    }


    public void onBindData(T data) {
        // Clears the previous item's back-reference when a recycled holder gets a new item; data
        // itself must be non-null.
        if (mData != null) {
            mData.bindHolder(null);
        }
        this.mData = data;
        this.mData.bindHolder(this);
        bindData(mData);
    }

    protected abstract void bindData(T data);

    protected abstract void bindView(View itemView);
}
