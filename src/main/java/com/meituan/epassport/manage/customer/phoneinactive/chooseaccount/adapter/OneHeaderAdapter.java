/*
 * Adapter for a single titled section: position 0 is a header showing the given text, and each
 * later position shows one account. Account rows keep their index into the account list, which is
 * the adapter position minus one, both as the view tag and in selectIndex, so getAccountInfo can
 * read the list directly. Tapping a row changes the selection and rebinds every row so only one
 * icon shows as selected.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.ChooseAcctViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OneHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTENT = 2;
    private final List<CustomerAccountInfo.AccountInfo> accountInfoList = new ArrayList<>();
    private final String headerText;
    /**
     * Index into accountInfoList, not an adapter position; -1 means nothing is chosen.
     */
    private int selectIndex = -1;

    public OneHeaderAdapter(List<CustomerAccountInfo.AccountInfo> listLine, String headerText) {
        accountInfoList.addAll(listLine);
        this.headerText = headerText;
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header text is set once when the view is created, since it never changes and
        // onBindViewHolder skips header rows.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.customer_account_list_dialog_header, parent, false);
            TextView headerTv = view.findViewById(R.id.header);
            headerTv.setText(headerText);
            return new ChooseAcctViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_account_list_dialog_item, parent, false);
        // Reads the list index tagged at bind time, not the adapter position, so it can be stored
        // in selectIndex as is.
        view.setOnClickListener(v -> {
            int index = (int) v.getTag();
            if (selectIndex != index) {
                selectIndex = index;
                notifyDataSetChanged();
            }
        });
        return new ChooseAcctViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseAcctViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CONTENT) {
            // Shifts past the header: adapter position 3 becomes list index 2.
            position = position - 1;
            TextView nameTv = holder.itemView.findViewById(R.id.name);
            holder.itemView.findViewById(R.id.select_icon).setSelected(position == selectIndex);
            nameTv.setText(accountInfoList.get(position).getCustomerName());
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty account list still shows the header on its
        // own.
        return accountInfoList.size() + 1;
    }

    @Nullable
    @Override
    public CustomerAccountInfo.AccountInfo getAccountInfo() {
        if (selectIndex < 0 || selectIndex >= accountInfoList.size()) {
            return null;
        }
        return accountInfoList.get(selectIndex);
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_CONTENT;
    }
}
