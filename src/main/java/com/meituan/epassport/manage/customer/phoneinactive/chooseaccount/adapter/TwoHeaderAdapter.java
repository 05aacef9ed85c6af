/*
 * Adapter for two titled sections laid out as header 1, the list1 accounts, header 2, then the
 * list2 accounts. getItemViewType maps each adapter position to one of four row types using
 * list1's size. onBindViewHolder turns account positions into a combined index that counts list1
 * first and list2 after it. That index is both the row tag and selectIndex, so one selection spans
 * both sections, and getAccountInfo splits it back into the right list.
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

public class TwoHeaderAdapter extends AbstractAccountInfoAdapter<ChooseAcctViewHolder> {
    private static final int TYPE_HEADER1 = 1;
    private static final int TYPE_HEADER2 = 2;
    private static final int TYPE_CONTENT1 = 3;
    private static final int TYPE_CONTENT2 = 4;
    private String header1;
    private String header2;
    /**
     * Combined index over list1 followed by list2; -1 means nothing is chosen.
     */
    private int selectIndex = -1;
    private final List<CustomerAccountInfo.AccountInfo> list1 = new ArrayList<>();
    private final List<CustomerAccountInfo.AccountInfo> list2 = new ArrayList<>();

    public TwoHeaderAdapter(List<CustomerAccountInfo.AccountInfo> listLine1, List<CustomerAccountInfo.AccountInfo> listLine2,
                            String header1, String header2) {
        this.list1.addAll(listLine1);
        this.list2.addAll(listLine2);
        this.header1 = header1;
        this.header2 = header2;
    }

    @NonNull
    @Override
    public ChooseAcctViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both headers share one layout; their text is set in onBindViewHolder according to the
        // row type.
        if (viewType == TYPE_HEADER1 || viewType == TYPE_HEADER2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.customer_account_list_dialog_header, parent, false);
            return new ChooseAcctViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_account_list_dialog_item, parent, false);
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
        int type = getItemViewType(position);
        if (type == TYPE_HEADER1) {
            TextView header = holder.itemView.findViewById(R.id.header);
            header.setText(header1);
        } else if (type == TYPE_HEADER2) {
            TextView header = holder.itemView.findViewById(R.id.header);
            header.setText(header2);
        } else if (type == TYPE_CONTENT1) {
            // Only header 1 comes before these rows, so position 2 becomes list1 index 1.
            position = position - 1;
            holder.itemView.findViewById(R.id.select_icon).setSelected(position == selectIndex);
            TextView nameTv = holder.itemView.findViewById(R.id.name);
            nameTv.setText(list1.get(position).getCustomerName());
            holder.itemView.setTag(position);
        } else if (type == TYPE_CONTENT2) {
            // Subtracting both headers gives the combined index: with list1 of size 2, position 5
            // becomes 3, and removing list1's size picks list2 item 1.
            position = position - 2;
            holder.itemView.findViewById(R.id.select_icon).setSelected(position == selectIndex);
            TextView nameTv = holder.itemView.findViewById(R.id.name);
            nameTv.setText(list2.get(position - list1.size()).getCustomerName());
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // Two header rows are always counted, even when a section has no accounts.
        return list1.size() + list2.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header 2 sits right after list1's rows: with list1 of size 2 it is at position 3,
        // positions 1 and 2 are list1 rows, and 4 onward are list2 rows.
        int line2Header = list1.size() + 1;
        if (position == 0) {
            return TYPE_HEADER1;
        }
        if (position == line2Header) {
            return TYPE_HEADER2;
        }
        if (position < line2Header) {
            return TYPE_CONTENT1;
        }
        return TYPE_CONTENT2;
    }

    @Nullable
    @Override
    public CustomerAccountInfo.AccountInfo getAccountInfo() {
        // A combined index below list1's size falls in list1; otherwise list1's size is
        // subtracted, so with list1 of size 2, selectIndex 3 returns list2 item 1.
        if (selectIndex >= 0 && selectIndex < list1.size()) {
            return list1.get(selectIndex);
        }
        if (selectIndex >= list1.size() && selectIndex < list1.size() + list2.size()) {
            return list2.get(selectIndex - list1.size());
        }
        return null;
    }
}
