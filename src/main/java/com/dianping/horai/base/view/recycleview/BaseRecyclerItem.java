/*
 * Model for one row that carries its view type, inflates its own layout into a holder, and keeps a
 * link back to the holder last bound to it.
 */
package com.dianping.horai.base.view.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerItem<T extends BaseViewHolder> {

    private int mType = 0;
    private String mId;

    private T mViewHolder;

    public BaseRecyclerItem(int type) {
        this.mType = type;
    }

    public void bindHolder(T holder) {
        this.mViewHolder = holder;
    }

    protected T getBindHolder() {
        return mViewHolder;
    }

    public abstract int getLayoutID();

    public abstract T getViewHolder(View view);

    public int getType() {
        return mType;
    }

    public String getId(){
        return mId;
    }

    /**
     * Returns null when asked for any other type; otherwise it inflates getLayoutID without
     * attaching, because RecyclerView attaches rows itself.
     */
    public T onCreateViewHolder(ViewGroup parent, int type) {
        if (type != getType()) {
            return null;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutID(), parent, /*attachToRoot*/ false);
        return getViewHolder(v);
    }

    public void onClick(int p){

    }

    /**
     * True only when a holder is bound and its adapter position is not NO_POSITION.
     */
    protected boolean isHolderValid(){
        return (getBindHolder() == null || getBindHolder().getAdapterPosition() == RecyclerView.NO_POSITION) ? false : true;
    }

    public void onDestroy(){

    }
}
