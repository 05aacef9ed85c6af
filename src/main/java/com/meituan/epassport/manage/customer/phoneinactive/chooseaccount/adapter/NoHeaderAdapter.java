/*
 * Adapter for a flat account list with no headers, where each row shows a customer name and a
 * select icon. A single selectIndex, set by tapping a row, decides which icon shows as selected
 * and what getAccountInfo returns.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAcctViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NoHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {
    private final List<CustomerAccountInfo.AccountInfo> accountInfoList = new ArrayList<>();
    /**
     * -1 means nothing is selected, so getAccountInfo returns null until a row is tapped.
     */
    private int selectIndex = -1;

    public NoHeaderAdapter(List<CustomerAccountInfo.AccountInfo> listLine) {
        // Items are added to the adapter's own list, so adding to or removing from the caller's
        // list later does not change the rows.
        accountInfoList.addAll(listLine);
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_account_list_dialog_item, parent, false);
        view.setOnClickListener(v -> {
            // The tag is the position written in onBindViewHolder; tapping the row that is already
            // selected does nothing.
            int index = (int) v.getTag();
            if (selectIndex != index) {
                selectIndex = index;
                // Rebinds every row so the old selection's icon clears and the new one's is set.
                notifyDataSetChanged();
            }
        });
        return new ChooseAcctViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAcctViewHolder holder, int position) {
        TextView nameTv = holder.itemView.findViewById(R.id.name);
        holder.itemView.findViewById(R.id.select_icon).setSelected(position == selectIndex);
        nameTv.setText(accountInfoList.get(position).getCustomerName());
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return accountInfoList.size();
    }

    @Override
    public CustomerAccountInfo.AccountInfo getAccountInfo() {
        if (selectIndex < 0 || selectIndex >= accountInfoList.size()) {
            return null;
        }
        return accountInfoList.get(selectIndex);
    }
}
