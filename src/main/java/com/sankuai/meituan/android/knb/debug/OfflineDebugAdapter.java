/*
 * RecyclerView adapter for offline-package debug items; each row shows an item's URL, scope and
 * package hash. It uses the list passed to the constructor directly, and a null list gives zero
 * rows.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.debug.entity.OfflineDebugItem;

import java.util.List;

/**
 * description 离线化调试信息展示RecyclerView适配器
 */

public class OfflineDebugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;

    private List<OfflineDebugItem> mItems;

    public OfflineDebugAdapter(Context context, List<OfflineDebugItem> list) {
        mContext = context;
        mItems = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfflineDebugViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_debug_offline, parent, false));
    }

    /**
     * The casts hold because onCreateViewHolder only ever creates OfflineDebugViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OfflineDebugViewHolder) holder).urlTxt.setText(mItems.get(position).url);
        ((OfflineDebugViewHolder) holder).scopeTxt.setText(mItems.get(position).scope);
        ((OfflineDebugViewHolder) holder).hashTxt.setText(mItems.get(position).packageHash);
    }

    @Override
    public int getItemCount() {
        return null == mItems ? 0 : mItems.size();
    }

    /**
     * Caches the three text views of one row so binding does not look them up again.
     */
    private static class OfflineDebugViewHolder extends RecyclerView.ViewHolder {

        TextView urlTxt;
        TextView scopeTxt;
        TextView hashTxt;

        public OfflineDebugViewHolder(View itemView) {
            super(itemView);

            urlTxt = itemView.findViewById(R.id.txt_url);
            scopeTxt = itemView.findViewById(R.id.txt_scope);
            hashTxt = itemView.findViewById(R.id.txt_hash);
        }
    }
}
