/*
 * Shows a bottom-anchored account picker that spans the full screen width and 60% of its height.
 * The caller must supply data through setDate or setDateDefaultSelect before the first show.
 * onCreate, which runs on that first show, hands dataList to the adapter, and later setDate calls
 * do not reach it. Confirm passes the flagged account to the listener, or shows a toast when none
 * is flagged; cancel dismisses the dialog.
 */
package com.meituan.epassport.manage.customerv2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

public class CustomerSelectAccountDialog extends Dialog {

    private OnActionClickListener mOnActionClickListener;
    private List<CustomerAccountInfo.AccountInfo> dataList;
    private RecyclerView recyclerView;
    private CustomerSelectAccountAdapter accountAdapter;
    private View rootView;
    private Activity mAcitvity;

    private TextView confirmBtn;
    private TextView cancelBtn;

    public CustomerSelectAccountDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        mAcitvity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, and its root becomes the dialog's content view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.customer_find_account_list_dialog_layout, null);
        setContentView(rootView);
        initView(rootView);
        initRecView(rootView);
        setHeight();
    }

    public interface OnActionClickListener {
        void onSelectAccount(CustomerAccountInfo.AccountInfo accountInfo);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    private void initView(View view) {
        confirmBtn = view.findViewById(R.id.confirm_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        recyclerView = view.findViewById(R.id.recycle_view);
        initAction();
    }

    private void initAction() {
        // Confirm does not dismiss the dialog, so closing it after a choice is left to the
        // listener.
        confirmBtn.setOnClickListener(v -> {
            CustomerAccountInfo.AccountInfo accountInfo = accountAdapter.getSelectAccount();
            if (accountInfo == null) {
                ToastUtil.showCenterToast(mAcitvity, "请选择要修改的账号", rootView);
                return;
            }
            if (mOnActionClickListener != null) {
                mOnActionClickListener.onSelectAccount(accountInfo);
            }
        });
        cancelBtn.setOnClickListener(v -> {
            dismissExternal();
        });
    }


    private void initRecView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        accountAdapter = new CustomerSelectAccountAdapter(getContext(), dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(accountAdapter);
    }

    private void setHeight() {
        Window window = getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;
        // Example: on a 1080 x 2000 px screen the window becomes 1080 x 1200 px, pinned to the
        // bottom.
        params.height = (int) (dm.heightPixels * 0.6);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }


    public void setDateDefaultSelect(List<CustomerAccountInfo.AccountInfo> accountInfoList) {
        setDate(accountInfoList);
    }

    //默认选中指定位置的账号
    public void setDateDefaultSelect(List<CustomerAccountInfo.AccountInfo> accountInfoList, int selectAccount) {
        // selectAccount must be a valid index in the list. Other items' flags are not cleared
        // here, so if another item is already flagged, getSelectAccount returns whichever flagged
        // item comes first in list order.
        accountInfoList.get(selectAccount).setSelect(true);
        setDate(accountInfoList);
    }

    public void setDate(List<CustomerAccountInfo.AccountInfo> data) {
        // Only stored here; it reaches the adapter when onCreate runs, so it has to be called
        // before the first show.
        dataList = data;
    }

    public void showExternal() {
        // Both external show and dismiss calls are guarded, so repeating either one has no effect.
        if (!isShowing()) {
            show();
        }
    }

    public void dismissExternal() {
        if (isShowing()) {
            dismiss();
        }
    }

}
