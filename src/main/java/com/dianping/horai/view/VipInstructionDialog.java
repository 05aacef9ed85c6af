/*
 * Shows a dialog with no title bar whose content buildContent makes in code: a centred title, a
 * message and a full-width button. The button calls the listener given to setOnPositive, or only
 * dismisses the dialog when none was set. The listener field is read at click time, so it can be
 * set any time before the click. buildContent is static and package-visible, and VipOpenDialog
 * builds its content with it too.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * How member coupons are verified, shown from the coupon verification screen; one button that
 * runs the positive listener.
 */
public class VipInstructionDialog extends Dialog {
    private View.OnClickListener onPositive;

    public VipInstructionDialog(Context context) {
        super(context);
    }

    public void setOnPositive(View.OnClickListener onPositive) {
        this.onPositive = onPositive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(getContext(), "会员券核销说明",
                "输入顾客出示的券码即可核销会员券", "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a listener set, closing is left to it: the dialog stays open unless
                        // the listener dismisses it.
                        if (onPositive != null) {
                            onPositive.onClick(v);
                        } else {
                            dismiss();
                        }
                    }
                }));
    }

    /**
     * A title, a message and one button, stacked and centred.
     */
    static View buildContent(Context context, String title, String message, String button, View.OnClickListener listener) {
        // 20 dp of padding in pixels; the message gets half of it above and below, e.g. 40 px
        // padding and 20 px for the message at density 2.0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(messageView);
        Button positive = new Button(context);
        positive.setText(button);
        positive.setOnClickListener(listener);
        // Only the button fills the width; the title and message wrap their text and are centred
        // by the layout's gravity.
        layout.addView(positive, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
