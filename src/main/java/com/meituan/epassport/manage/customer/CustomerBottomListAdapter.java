/*
 * Single-choice list adapter for the bottom dialog: it renders each CustomerBottomInfo title and
 * highlights only the row at mPosition, and only when that item's select flag is true. A tap
 * records the position, hands the item to the ItemOnClickListener and redraws every row, so the
 * previous choice loses its highlight.
 */
package com.meituan.epassport.manage.customer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;

import java.util.List;

public class CustomerBottomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means no row is chosen; reset returns to it and redraws the list.
     */
    private int mPosition = -1;
    private ItemOnClickListener itemOnClickListener;
    private List<CustomerBottomInfo> dataList;
    private Context mContext;

    public CustomerBottomListAdapter(Context mContext, List<CustomerBottomInfo> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    public void reset() {
        mPosition = -1;
        notifyDataSetChanged();
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.customer_bottom_dialog_item, parent, false);
        CustomerBottomViewHolder viewHolder = new CustomerBottomListAdapter.CustomerBottomViewHolder(itemView);
        viewHolder.itemView.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            // NO_POSITION is reported while the holder is being removed or before a pending data
            // change is laid out; such taps are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mPosition = position;
            if (itemOnClickListener != null) {
                itemOnClickListener.onclick(dataList.get(mPosition));
            }
            // Shows the tick at once; the full rebind that follows sets the final state of every
            // row.
            viewHolder.icon.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A null list or a position past its end leaves the holder showing its previous content.
        if (dataList == null || dataList.size() <= position) {
            return;
        }
        CustomerBottomInfo bankInfo = dataList.get(position);
        CustomerBottomViewHolder viewHolder = (CustomerBottomViewHolder) holder;
        viewHolder.title.setText(bankInfo.getTitle());
        // The chosen, selectable row gets color_1890FF and a visible icon; every other row gets
        // color_D9000000 and the icon removed from layout.
        if (position == mPosition && bankInfo.isSelect()) {
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_1890FF));
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_D9000000));
            viewHolder.icon.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    static class CustomerBottomViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public CustomerBottomViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.customer_title_tv);
            icon = itemView.findViewById(R.id.custom_select_iv);
        }
    }

    public interface ItemOnClickListener {
        void onclick(CustomerBottomInfo type);
    }
}
