/*
 * Shows a dialog listing customer accounts from a serialized CustomerAccountInfo and reports the
 * one the user picks. The factory with stores the data in the arguments, and onViewCreated reads
 * it back through initRecView. initRecView groups the accounts by their business line value and
 * picks one of three adapters to fill the list. The confirm button asks that adapter for the
 * current selection, hands it to the callback set through setCallback and closes the dialog, or
 * shows a toast when nothing is chosen. A layout listener keeps the list no taller than 60% of the
 * screen height.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.AbstractAccountInfoAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.NoHeaderAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.OneHeaderAdapter;
import com.meituan.epassport.manage.customer.phoneinactive.chooseaccount.adapter.TwoHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseAccDialogFragment extends DialogFragment {
    /**
     * Bundle key under which with stores the account data and initRecView reads it back.
     */
    private static final String KEY_DATA = "data";
    /**
     * Stays null when initRecView returns early, which is why the confirm handler checks it before
     * asking for a selection.
     */
    private AbstractAccountInfoAdapter<ChooseAcctViewHolder> adapter;
    /**
     * Optional; when it is null, confirming still dismisses the dialog but reports the choice to
     * no one.
     */
    private ChooseAccCallback callback;

    /**
     * Builds the dialog with the account data as a serializable argument, so the data lives in the
     * fragment's arguments rather than in a field.
     */
    public static ChooseAccDialogFragment with(CustomerAccountInfo customerAccountInfo) {
        ChooseAccDialogFragment chooseAccDialogFragment = new ChooseAccDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATA, customerAccountInfo);
        chooseAccDialogFragment.setArguments(bundle);
        return chooseAccDialogFragment;
    }

    public void setCallback(ChooseAccCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_account_list_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is filled before the click handlers are set, so the confirm handler below can
        // reach the adapter.
        initRecView(view);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // A null here covers both a missing adapter (no data) and a list where no row has been
            // tapped yet.
            CustomerAccountInfo.AccountInfo selectAccountInfo = adapter != null ? adapter.getAccountInfo() : null;
            if (selectAccountInfo != null) {
                if (callback != null) {
                    callback.onSelectAcct(selectAccountInfo);
                }
                // Allows dismissal even after the host has saved its state, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(getContext(), getString(R.string.customer_select_one_customer_alert), Toast.LENGTH_SHORT).show();
            }
        });
        //点击取消按钮
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());

        // The confirm button's background follows the current theme colour.
        view.findViewById(R.id.btn_confirm).setBackgroundColor(BizThemeManager.THEME.getThemeColor());
    }

    /**
     * Returns early when the arguments, the data or its account list is missing or empty, leaving
     * the list blank and the adapter null.
     */
    private void initRecView(View view) {
        if (getArguments() == null) {
            return;
        }
        CustomerAccountInfo customerAccountInfo = (CustomerAccountInfo) getArguments().getSerializable(KEY_DATA);
        if (customerAccountInfo == null) {
            return;
        }
        List<CustomerAccountInfo.AccountInfo> infoList = customerAccountInfo.getCustomerAcctInfos();
        if (infoList == null || infoList.size() == 0) {
            return;
        }
        ArrayList<CustomerAccountInfo.AccountInfo> line1List = new ArrayList<>();
        ArrayList<CustomerAccountInfo.AccountInfo> line2List = new ArrayList<>();
        ArrayList<CustomerAccountInfo.AccountInfo> otherList = new ArrayList<>();
        // Splits by getBizLine: "1" and "2" each get their own group, and anything else, including
        // null, goes to otherList.
        for (CustomerAccountInfo.AccountInfo accountInfo : infoList) {
            String bizLine = accountInfo.getBizLine();
            if (TextUtils.equals(bizLine, "1")) {
                line1List.add(accountInfo);
            } else if (TextUtils.equals(bizLine, "2")) {
                line2List.add(accountInfo);
            } else {
                otherList.add(accountInfo);
            }
        }
        // Any account outside lines "1" and "2" makes the list flat with no headers, built from
        // otherList alone; for example lines "1", "1", "3" give a NoHeaderAdapter holding only the
        // "3" account.
        if (otherList.size() != 0) {
            adapter = new NoHeaderAdapter(otherList);
        } else if (line1List.size() > 0 && line2List.size() == 0) {
            adapter = new OneHeaderAdapter(line1List, getString(R.string.customer_account_can));
        } else if (line1List.size() == 0 && line2List.size() > 0) {
            adapter = new OneHeaderAdapter(line2List, getString(R.string.customer_account_zong));
        } else {
            // Reached only when both groups are non-empty, since the account list is known not to
            // be empty here, so two titled sections are shown.
            adapter = new TwoHeaderAdapter(line1List, line2List, getString(R.string.customer_account_can), getString(R.string.customer_account_zong));
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Attached after the adapter is set, so each layout pass of the filled list can cap its
        // height.
        recyclerView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Caps the list at 60% of the display height: on a 1920 px tall screen the limit is 1152, so a
     * list laid out at 1400 px is reset to 1152 and scrolls, while shorter lists are left as they
     * are.
     */
    private final View.OnLayoutChangeListener onLayoutChangeListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
                if (v.getHeight() > maxHeight) {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = maxHeight;
                    v.setLayoutParams(lp);
                }
            };
}
