/*
 * Base for one row of a list: it carries the view type, keeps a back-reference to the holder
 * currently showing it, and inflates its own layout into a holder through the two abstract
 * methods.
 */
package com.dianping.horai.common.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerItem {
    private int mType;
    private BaseViewHolder mViewHolder;

    public BaseRecyclerItem(int type) {
        this.mType = type;
    }

    public void bindHolder(BaseViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
    }

    public BaseViewHolder getBindHolder() {
        return mViewHolder;
    }

    public int getType() {
        return mType;
    }

    public void onClick(int viewType){

    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Builds only holders of its own type; for any other viewType the caller gets null.
        if (viewType != this.getType()) {
            return null;
        }

        return getViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getLayoutID(), parent,false));
    }

    public abstract int getLayoutID();

    public abstract BaseViewHolder getViewHolder(View view);
}
