/*
 * Shows a flat list of VerificationAdapterInfo entries as either section titles or selectable
 * verification options, and reports taps through an OnItemClickListener. getItemViewType reads
 * each entry's item type to pick the row kind. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the same list index. The constructor's list is held by
 * reference, so the caller's later changes appear once the RecyclerView is notified.
 */
package com.meituan.epassport.manage.customerv2.verification.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;

import java.util.ArrayList;

public class VerificationAdapter extends RecyclerView.Adapter {

    /**
     * Item type codes: an entry whose getItemType is 1 becomes a title row, and every other value
     * becomes a category row.
     */
    private static int ITEM_TYPE_TITLE = 1;
    private static int ITEM_TYPE_CATEGORY = 2;

    private ArrayList<VerificationAdapterInfo> mData;

    /**
     * The raw ArrayList is assigned to the typed field unchecked, so each element must be a
     * VerificationAdapterInfo or binding fails with a ClassCastException.
     */
    public VerificationAdapter(ArrayList data){
        mData = data;
    }



    /**
     * Only rows bound after this call get the listener, because the click handler is attached
     * inside onBindViewHolder.
     */
    public void setItemOnClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(VerificationAdapterInfo info);
    }
    public OnItemClickListener mOnItemClickListener;


    public class TitleHolder extends RecyclerView.ViewHolder{

        private TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title_item_tv);

        }
    }

    public class FindCategoryHolder extends RecyclerView.ViewHolder{

        private TextView category;
        private TextView describe;

        public FindCategoryHolder(@NonNull View itemView) {
            super(itemView);

            this.category = itemView.findViewById(R.id.verification_mode_tv);
            this.describe = itemView.findViewById(R.id.describe_tv);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE_TITLE){
            return new TitleHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.customer_find_account_verification_title_item,parent,false));
        }else{
            return new FindCategoryHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.customer_find_account_verification_context_item,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {

        // The holder class, not the entry's type, decides which views are filled: title rows show
        // only the mode name, and category rows show the name and the hint.
        if(holder instanceof TitleHolder){
            ((TitleHolder)holder).title.setText(
                    mData.get(position).getFindCategoryModeName());
        }else{

            FindCategoryHolder findCategoryHolder = (FindCategoryHolder) holder;

            findCategoryHolder.category.setText(
                    mData.get(position).getFindCategoryModeName()
            );
            findCategoryHolder.describe.setText(
                    mData.get(position).getFindCategoryHint());
        }

        // With a null listener the row gets no click handler; otherwise a tap passes the entry at
        // the position this row was bound with.
        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(mData.get(position));
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Any value other than 1 collapses to ITEM_TYPE_CATEGORY; for example, an item type of 0
        // or 3 yields 2 and so the content layout.
        int type = mData.get(position).getItemType();

        if(type == ITEM_TYPE_TITLE){
            return ITEM_TYPE_TITLE;
        }else{
            return ITEM_TYPE_CATEGORY;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
