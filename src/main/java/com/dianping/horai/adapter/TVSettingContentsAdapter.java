/*
 * Shows media items as rows, each with a cover loaded from the item's URL and its display name. In
 * edit mode rows show delete and sort icons; otherwise they show a recycle label. itemMove
 * reorders the list in place and reports the new order, and row taps, deletes and clearView all go
 * to one ItemClickListerner.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.base.utils.ImageLoadUtils;
import com.dianping.horai.common.R;

import java.util.Collections;
import java.util.List;

public class TVSettingContentsAdapter extends RecyclerView.Adapter{
    /**
     * The caller's list held by reference; itemMove reorders it in place, so the caller sees the
     * new order.
     */
    private List<MediaInfo> mSortedList;
    public ItemClickListerner itemClickListerner;
    /**
     * Stays true when the one-argument constructor is used.
     */
    public boolean isEdit = true;

    public TVSettingContentsAdapter(List<MediaInfo> mediaInfoList) {
        this.mSortedList = mediaInfoList;
    }

    public TVSettingContentsAdapter(boolean isEdit, List<MediaInfo> mediaInfoList) {
        this.isEdit = isEdit;
        this.mSortedList = mediaInfoList;
    }

    public List<MediaInfo> getSortedList() {
        return mSortedList;
    }

    public void setItemClickListerner(ItemClickListerner itemClickListerner) {
        this.itemClickListerner = itemClickListerner;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setSortedList(List<MediaInfo> mediaInfoList) {
        this.mSortedList = mediaInfoList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_setting_playcontents, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(position, mSortedList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; there is no empty fallback.
        return mSortedList.size();
    }

    /**
     * Moves one item by swapping it with each neighbor in turn, shifting the items between by one.
     * Example: [A,B,C,D,E] from 1 to 4 swaps 1-2, 2-3, 3-4 and gives [A,C,D,E,B]; equal positions
     * change nothing. The adapter sends no change notification itself; the listener gets both
     * positions and the reordered list.
     */
    void itemMove(int fromPosition, int toPosition) {
        int start;
        if (fromPosition < toPosition) {
            for (start = fromPosition; start < toPosition; start++) {
                Collections.swap(mSortedList, start, start + 1);
            }
        } else {
            for (start = fromPosition; start > toPosition; start--) {
                Collections.swap(mSortedList, start, start - 1);
            }
        }
        if (itemClickListerner != null) {
            itemClickListerner.itemMove(fromPosition, toPosition, mSortedList);
        }
    }

    /**
     * Only forwards to the listener; nothing in the adapter changes.
     */
    public void clearView() {
        if (itemClickListerner != null) {
            itemClickListerner.clearView();
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView contentCover,del;
        TextView contentName,recycler;
        ImageView sort;
        public ViewHolder(View view) {
            super(view);
            contentCover = (ImageView) view.findViewById(R.id.contentCover);
            contentName = (TextView) view.findViewById(R.id.contentName);
            del = (ImageView) view.findViewById(R.id.delete);
            sort = (ImageView) view.findViewById(R.id.sort);
            recycler = (TextView) view.findViewById(R.id.recycle);
        }

        /**
         * pos is the position at bind time and is captured by both click listeners.
         */
        void bind(final int pos, final MediaInfo item){
            contentName.setText(item.getDisplayName());
            // Loads the cover from the item's URL, passing two drawable resources to the loader.
            ImageLoadUtils.loadImageWithNetVideoUrl(itemView.getContext(), item.getUrl(), contentCover, R.drawable.icon_landscape,R.drawable.wifi_error_icon);
            // Edit mode shows delete and sort icons and hides the recycle label; otherwise the
            // reverse.
            if(isEdit) {
                del.setVisibility(View.VISIBLE);
                sort.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListerner!= null){
                        itemClickListerner.onItemClick(pos, item);
                    }
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListerner!= null){
                        itemClickListerner.onDelete(pos, item);
                    }
                }
            });
        }
    }

    public interface ItemClickListerner{
        void onItemClick(int position, MediaInfo selectedInfo);
        void onDelete(int position, MediaInfo deletedInfo);
        void clearView();
        /**
         * Receives the reordered list after each itemMove.
         */
        void itemMove(int fromPosition, int toPosition, List<MediaInfo> sortedList);
    }

}
