/*
 * Builds a number-picking dialog whose list comes from NumPickerBottomAdapter, built with minNum,
 * maxNum and label. On big screens the list sits at the right edge, otherwise at the bottom edge.
 * Callers chain the setters and then call showBottomDialog, which builds the view from the current
 * field values, so setters called while it is showing take effect only on the next
 * showBottomDialog. Picking an item passes its number to the listener, if one is set, and then
 * closes the dialog.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.adapter.NumPickerBottomAdapter;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;

public class PickerListBottomDialog extends Dialog {
    private NumPickerBottomAdapter bottomNumAdapter;
    private OnItemClickListener onItemClickListener;

    private String title;
    private String label;
    private int minNum;
    private int maxNum;

    public PickerListBottomDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * Inflates a fresh view and adapter on every call, so each showing reflects the values set at
     * that moment.
     */
    private void initView(){
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_number_picker_bottom_layout, null);

        ((TextView)view.findViewById(R.id.titleTextView)).setText(title);

        RecyclerView recyclerView = view.findViewById(R.id.numberPickBottomList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        bottomNumAdapter = new NumPickerBottomAdapter(minNum,maxNum,label);
        // The dialog closes after a pick even when no listener was set.
        bottomNumAdapter.setOnItemClick((integer)->{
            if (onItemClickListener != null) {
                onItemClickListener.onClick(integer);
            }
            dismiss();
        });
        recyclerView.setAdapter(bottomNumAdapter);

        setContentView(view);
        // Read after setContentView, which places the view in the window's content and so gives it
        // layout params to adjust.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (CommonUtilsKt.isBigScreen()) {
            // Side panel one third of the screen width at full height; a 1920 px wide screen gives
            // a 640 px panel.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels / 3;
            layoutParams.height = getContext().getResources().getDisplayMetrics().heightPixels;
            getWindow().setGravity(Gravity.RIGHT);
            getWindow().setWindowAnimations(R.style.RightDialogAnimation);
        } else {
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Phone layout: full screen width with a fixed height taken from the dp_216 dimension.
            layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.dp_216);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.DialogAnimation);
        }
        view.setLayoutParams(layoutParams);
    }

    public PickerListBottomDialog setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
        return this;
    }

    public PickerListBottomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickerListBottomDialog setLabel(String label) {
        this.label = label;
        return this;
    }

    public PickerListBottomDialog setMinNum(int minNum) {
        this.minNum = minNum;
        return this;
    }

    public PickerListBottomDialog setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    /**
     * The only place initView is called, so showing through plain show() would skip building the
     * list and sizing the window.
     */
    public void showBottomDialog(){
        initView();
        show();
    }

    public interface OnItemClickListener {

        void onClick(int num);
    }
}
