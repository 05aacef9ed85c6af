/*
 * Binds accounts into rows showing the login, and the phone only when present, with a selector
 * icon. Tapping either the row or the icon calls setSelect, which moves the single flag, and then
 * notifyDataSetChanged rebinds every row so each icon reflects its item's flag. The hosting dialog
 * reads the outcome through getSelectAccount.
 */
package com.meituan.epassport.manage.customerv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

/**
 * Single-choice account list. The choice lives in each AccountInfo's select flag; mPosition is
 * refreshed from those flags when items are bound and when a row is chosen.
 */
public class CustomerSelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CustomerAccountInfo.AccountInfo> dataList;
    private Context mContext;
    /**
     * -1 means no position has been recorded yet; reset restores this value.
     */
    private int mPosition = -1;

    public CustomerSelectAccountAdapter(Context context, List<CustomerAccountInfo.AccountInfo> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    /**
     * Only mPosition is cleared, not the items' flags, so a flagged item still shows as selected
     * after the rebind and sets mPosition again.
     */
    public void reset() {
        mPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomerSelectAccountViewHolder(LayoutInflater.from(mContext).inflate(R.layout.customer_find_account_list_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Skips binding when the list is null or shorter than the requested position.
        if (dataList == null || dataList.size() <= position) {
            return;
        }
        CustomerAccountInfo.AccountInfo accountInfo = dataList.get(position);
        CustomerSelectAccountViewHolder selectAccountViewHolder = (CustomerSelectAccountViewHolder) holder;
        selectAccountViewHolder.name.setText(accountInfo.getLogin());
        // Visibility is set in both branches because a recycled holder keeps the state from its
        // previous row.
        if (TextUtils.isEmpty(accountInfo.getPhone())) {
            selectAccountViewHolder.phone.setVisibility(View.GONE);
        } else {
            selectAccountViewHolder.phone.setText(accountInfo.getPhone());
            selectAccountViewHolder.phone.setVisibility(View.VISIBLE);
        }

        // The listener captures the bound position; the full rebind after each click refreshes
        // every row's listener with its current position.
        selectAccountViewHolder.itemView.setOnClickListener(view -> {
            setSelect(position);
            notifyDataSetChanged();
        });

        selectAccountViewHolder.select.setOnClickListener(view -> {
            setSelect(position);
            notifyDataSetChanged();
        });

        // Both branches set the icon state so a recycled holder never shows a stale selection.
        if (accountInfo.isSelect()) {
            selectAccountViewHolder.select.setSelected(true);
            mPosition = position;
        } else {
            selectAccountViewHolder.select.setSelected(false);
        }
    }

    /**
     * Clears every other flag first, then records the new position.
     */
    private void setSelect(int position) {
        // Clearing every flag first keeps at most one item selected, even when the list arrives
        // with several flagged.
        for (CustomerAccountInfo.AccountInfo info : dataList) {
            info.setSelect(false);
        }
        dataList.get(position).setSelect(true);
        mPosition = position;
    }

    /**
     * Returns null when no item is flagged as selected.
     */
    public CustomerAccountInfo.AccountInfo getSelectAccount() {
        for (CustomerAccountInfo.AccountInfo info : dataList) {
            if (info.isSelect()) {
                return info;
            }
        }

        return null;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

   /**
    * Caches the row's three views so binding does no view lookups.
    */
   static class CustomerSelectAccountViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView phone;
        ImageView select;

        public CustomerSelectAccountViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.account_name);
            phone = itemView.findViewById(R.id.account_phone);
            select = itemView.findViewById(R.id.account_select);
        }
    }
}
