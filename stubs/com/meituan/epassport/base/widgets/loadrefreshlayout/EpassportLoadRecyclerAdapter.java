// Stand-in for the EPassport SDK's paged list adapter: a subclass makes and binds the rows; the owner tells it how many rows its data has.
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class EpassportLoadRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int dataSize;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataSize;
    }
}
