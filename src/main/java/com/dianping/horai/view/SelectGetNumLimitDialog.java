/*
 * A centred dialog listing string options, each below a one-pixel divider, with the option equal
 * to initChoose drawn in the theme colour. Tapping an option looks up its index in items by text,
 * reports it to the listener and closes the dialog; the cancel icon only closes it. onCreate
 * builds the rows from items, context and the listener, and only the first constructor stores
 * these.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class SelectGetNumLimitDialog extends Dialog implements View.OnClickListener{
    private ImageView limitDialogCancel;
    private Context context;
    private LinearLayout selectLimitLayout;
    private OnDialogItemClickListener itemClickListener;
    private String[] items;
    private String initChoose;

    public SelectGetNumLimitDialog(@NonNull Context context, String[] items,String initChoose,@NonNull OnDialogItemClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.initChoose = initChoose;
        this.items = items;
    }

    public SelectGetNumLimitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SelectGetNumLimitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_num_limit_select_layout);
        if(getWindow() != null){
            getWindow().setGravity(Gravity.CENTER);
        }
        // limitDialogCancel is looked up inside initView, so that call has to come before its
        // listener is set.
        initView(initChoose);
        limitDialogCancel.setOnClickListener((v)->{
            dismiss();
        });
    }

    private void initView(String choose) {
        selectLimitLayout = (LinearLayout) findViewById(R.id.selectLimitLayout);
        limitDialogCancel = (ImageView)findViewById(R.id.limitDialogCancel);

        // The same padding goes on all four sides of each option row.
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);

        for (int i = 0; i < items.length; i++) {
            //加分割线
            View line = new View(context);
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
            line.setBackgroundResource(R.color.divide_line_gray);
            selectLimitLayout.addView(line);

            //加选项
            TextView tv = new TextView(context);
            tv.setText(items[i]);
            // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16));
            // TextUtils.equals accepts null, so a null initChoose highlights nothing.
            if(TextUtils.equals(choose,items[i])){
                tv.setTextColor(context.getResources().getColor(R.color.theme_color));
            }
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(this);
            selectLimitLayout.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        if(!(v instanceof TextView)) return;
        for(int i = 0;i < items.length;i++){
            // Matching is by text, so with duplicate labels the first index wins: for items "A",
            // "B", "A", a tap on the last row reports 0. A tap whose text matches nothing leaves
            // the dialog open.
            if(((TextView) v).getText().equals(items[i])){
                itemClickListener.onClick(i);
                this.dismiss();
                return ;
            }
        }
    }

    private boolean isValid(TextView tv){
        return itemClickListener != null && tv != null && tv.getText() != null;
    }


    public interface OnDialogItemClickListener {

        void onClick(int index);
    }
}
