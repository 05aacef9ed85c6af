/*
 * Shows a centred dialog without a window title that lists the given strings as tappable rows
 * separated by one-pixel dividers. Row text is light gray, and the row equal to the preselected
 * string is drawn in a highlight colour. onCreate inflates the layout and calls initView to build
 * the rows, and each row's click goes to onClick. onClick turns the tapped text into its index in
 * items, hands that index to the listener and dismisses. The title keeps whatever colour the
 * layout gives it.
 */
package com.dianping.horai.view;

import android.annotation.SuppressLint;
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

public class SelectItemDialog extends Dialog implements View.OnClickListener {

    private TextView dialogTitleTextView;
    private LinearLayout selectLimitLayout;
    private ImageView limitDialogCancel;

    private String initChoose;
    private String dialogTitle;
    private String[] items;
    private Context context;
    private OnDialogItemClickListener itemClickListener;


    /**
     * This is the only constructor that sets items, context, title and listener, all of which
     * initView and onClick read.
     */
    public SelectItemDialog(@NonNull Context context, String[] items, String choose, String title, @NonNull OnDialogItemClickListener listener) {
        super(context);
        this.context = context;
        itemClickListener = listener;
        initChoose = choose;
        this.items = items;
        this.dialogTitle = title;
    }

    /**
     * This constructor leaves items and context null, and initView dereferences both in onCreate.
     */
    public SelectItemDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Like the theme constructor, this leaves every field that initView reads unset.
     */
    protected SelectItemDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request has to precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_num_limit_select_layout);
        if (super.getWindow() != null) {
            super.getWindow().setGravity(Gravity.CENTER);
            // A transparent window background shows only what the inflated layout draws.
            super.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        initView(initChoose);

        // The listener is set after initView, which is where limitDialogCancel gets assigned.
        limitDialogCancel.setOnClickListener(v -> dismiss());
    }

    @SuppressLint("ResourceType")
    private void initView(String initChoose) {

        selectLimitLayout = findViewById(R.id.selectLimitLayout);
        limitDialogCancel = findViewById(R.id.limitDialogCancel);
        dialogTitleTextView = findViewById(R.id.dialogTitle);

        dialogTitleTextView.setText(dialogTitle);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
        for (int i = 0; i < items.length; i++) {
            View lineView = new View(context);
            // -1 is MATCH_PARENT, and the divider is 1 px tall. Every row gets a divider above it,
            // the first row included.
            lineView.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
            lineView.setBackgroundResource(R.color.divide_line_gray);
            selectLimitLayout.addView(lineView);
            TextView dialogItemView = new TextView(context);
            dialogItemView.setText(items[i]);
            // getDimension returns pixels, so the px unit applies the size unscaled.
            dialogItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16));
            dialogItemView.setTextColor(context.getResources().getColor(R.color.light_gray));
            // The comparison is null-safe. A null choice leaves every row light gray, and
            // duplicates of the choice are all highlighted.
            if (TextUtils.equals(initChoose, items[i])) {
                dialogItemView.setTextColor(context.getResources().getColor(R.color.notice_text_color));
            }
            dialogItemView.setPadding(padding, padding, padding, padding);
            dialogItemView.setGravity(Gravity.CENTER);
            dialogItemView.setOnClickListener(this);
            selectLimitLayout.addView(dialogItemView);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView)) {
            return;
        }

        TextView textView = (TextView) v;

        for (int i = 0; i < items.length; i++) {
            // The loop stops at the first equal entry, so duplicate strings always report the
            // lowest index.
            if (textView.getText().equals(items[i])) {
                // The listener fires before the dialog is dismissed.
                itemClickListener.onClick(i);
                dismiss();
                break;
            }
        }
    }

    private boolean isValid(TextView tv) {
        return (itemClickListener != null && tv != null && tv.getText() != null);
    }

    /**
     * Receives the zero-based position of the tapped row within items.
     */
    public interface OnDialogItemClickListener {
        void onClick(int index);
    }
}
