/*
 * Bottom-anchored dialog that lists CustomerBottomInfo rows in a RecyclerView and forwards the
 * tapped row to an OnActionClickListener. Data must be set with setDate before the dialog is first
 * shown, because onCreate builds the adapter from the list held at that moment and a later setDate
 * only replaces the field. setHeight then makes the window span the screen width and caps its
 * height at 60% of the screen.
 */
package com.meituan.epassport.manage.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerBottomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerBottomDialog extends Dialog {
    private RecyclerView customRecyclerView;
    private CustomerBottomListAdapter mCustomerAdpater;
    private List<CustomerBottomInfo> dataList;
    private OnActionClickListener mOnActionClickListener;

    public CustomerBottomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomerBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomerBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.customer_bottom_dialog, null);
        setContentView(view);
        initView(view);
        setHeight();
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    private void initView(View view) {

        customRecyclerView = view.findViewById(R.id.custom_recyclerView);
        // The adapter keeps this list reference; if setDate was never called it is null and the
        // adapter shows no rows.
        mCustomerAdpater = new CustomerBottomListAdapter(getContext(), dataList);
        mCustomerAdpater.setItemOnClickListener(customerBottomInfo -> {
            // Null rows are ignored and the listener is optional; the dialog does not dismiss
            // itself after a tap.
            if (customerBottomInfo == null) {
                return;
            }
            if (mOnActionClickListener != null) {
                mOnActionClickListener.onItemClick(customerBottomInfo);
            }
        });
        customRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        customRecyclerView.setAdapter(mCustomerAdpater);

    }

    private void setHeight() {
        Window window = getWindow();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = displayMetrics.widthPixels;
        View decorView = window.getDecorView();
        // Measures the content at full width with at most 60% of the screen height, e.g. a 2000 px
        // screen gives a 1200 px limit; only when the measured height reaches that limit is the
        // window height fixed to it, otherwise the window keeps its own height.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (0.6 * displayMetrics.heightPixels), View.MeasureSpec.AT_MOST));
        if (decorView.getMeasuredHeight() >= (int) (0.6 * displayMetrics.heightPixels)) {
            windowParams.height = (int) (0.6 * displayMetrics.heightPixels);
        }
        window.setAttributes(windowParams);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setDate(Map<String, String> bankTypeNameMap) {
        // Each map entry becomes one row with the key as id and the value as title, all marked
        // selectable so the adapter can highlight them; row order follows the map's iteration
        // order.
        ArrayList<CustomerBottomInfo> dataList = new ArrayList<>();
        for (Map.Entry<String, String> entry : bankTypeNameMap.entrySet()) {
            CustomerBottomInfo data = new CustomerBottomInfo();
            data.setId(entry.getKey());
            data.setTitle(entry.getValue());
            data.setSelect(true);
            dataList.add(data);
        }
        setDate(dataList);
    }

    public void setDate(ArrayList<CustomerBottomInfo> dataList) {
        this.dataList = dataList;
    }

    /**
     * Checks isShowing first so repeated calls do nothing.
     */
    public void showExternal() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissExternal() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnActionClickListener {

        void onItemClick(CustomerBottomInfo data);
    }
}
