/*
 * Common base for the account list adapters, so the dialog can ask any of them for the selected
 * account, or null when none is chosen.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

public abstract class AbstractAccountInfoAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    @Nullable
    public abstract CustomerAccountInfo.AccountInfo getAccountInfo();
}
