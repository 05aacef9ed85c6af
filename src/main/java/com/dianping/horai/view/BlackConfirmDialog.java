/*
 * Shows a centred dialog without a window title that lists the given strings as tappable rows,
 * each preceded by a one-pixel divider, with the row equal to the preselected string drawn in a
 * highlight colour. The constructor stores the items, title, preselection and listener. onCreate
 * inflates the layout and then calls initView to build the rows, all of which route their clicks
 * to onClick. onClick maps the tapped text back to its index in items, reports that index to the
 * listener and dismisses the dialog.
 */
package com.dianping.horai.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dianping.horai.common.R;

public class BlackConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView dialogTitleTextView;
    private LinearLayout selectLimitLayout;
    private ImageView limitDialogCancel;

    private String initChoose;
    private String dialogTitle;
    private String[] items;
    private Context context;
    private BlackConfirmDialog.OnDialogItemClickListener itemClickListener;


    /**
     * items must be non-null, because initView reads items.length when the dialog is first
     * created.
     */
    public BlackConfirmDialog(@NonNull Context context, String[] items, String choose, String title, @NonNull OnDialogItemClickListener listener) {
        super(context);
        this.context = context;
        itemClickListener = listener;
        initChoose = choose;
        this.items = items;
        this.dialogTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_num_limit_select_layout);
        if (super.getWindow() != null) {
            super.getWindow().setGravity(Gravity.CENTER);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            super.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        initView(initChoose);

        // The listener is attached only after initView, since limitDialogCancel is still null
        // until findViewById assigns it there.
        limitDialogCancel.setOnClickListener(v -> dismiss());
    }

    @SuppressLint("ResourceType")
    private void initView(String initChoose) {

        selectLimitLayout = findViewById(R.id.selectLimitLayout);
        limitDialogCancel = findViewById(R.id.limitDialogCancel);
        dialogTitleTextView = findViewById(R.id.dialogTitle);

        dialogTitleTextView.setText(dialogTitle);
        dialogTitleTextView.setTextColor(context.getResources().getColor(R.color.table_selection_content));
        // The cancel icon is hidden, so its dismiss listener has no visible trigger unless the
        // view is shown again.
        limitDialogCancel.setVisibility(View.GONE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
        for (int i = 0; i < items.length; i++) {
            View lineView = new View(context);
            // Width -1 is MATCH_PARENT and height is 1 px. A divider precedes every row, so n
            // items add 2n children.
            lineView.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
            lineView.setBackgroundResource(R.color.divide_line_gray);
            selectLimitLayout.addView(lineView);
            TextView dialogItemView = new TextView(context);
            dialogItemView.setText(items[i]);
            // getDimension already returns pixels, so the px unit keeps the size from being scaled
            // a second time.
            dialogItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16));
            dialogItemView.setTextColor(context.getResources().getColor(R.color.table_selection_content));
            // TextUtils.equals is null-safe. A null choice highlights no row, and duplicate
            // entries equal to it are all highlighted.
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
            // Entries are matched in order and the first hit wins, so with items {"A","B","A"}
            // tapping the third row reports index 0.
            if (textView.getText().equals(items[i])) {
                // The listener runs before dismiss, while the dialog is still showing.
                itemClickListener.onClick(i);
                dismiss();
                break;
            }
        }
    }

    private boolean isValid(TextView tv) {
        return (itemClickListener != null && tv != null && tv.getText() != null);
    }

    public interface OnDialogItemClickListener {
        void onClick(int index);
    }
}
