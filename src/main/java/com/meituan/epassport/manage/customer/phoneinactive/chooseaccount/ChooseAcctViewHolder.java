/*
 * Plain view holder shared by the header and account rows of all three adapters, which look up
 * child views on each bind.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChooseAcctViewHolder extends RecyclerView.ViewHolder {
    public ChooseAcctViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
