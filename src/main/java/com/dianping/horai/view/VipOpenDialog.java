package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Told once when the shop's member feature is on: a notice with one button. The button runs the
 * positive listener (the queue screen then shows the member guide) and closes the dialog.
 */
public class VipOpenDialog extends Dialog {
    private View.OnClickListener onPositive;

    public VipOpenDialog(Context context) {
        super(context);
    }

    public void setOnPositive(View.OnClickListener onPositive) {
        this.onPositive = onPositive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(VipInstructionDialog.buildContent(getContext(), "会员功能已开通",
                "排队时可识别会员并查看会员信息", "去看看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPositive != null) {
                            onPositive.onClick(v);
                        }
                        dismiss();
                    }
                }));
    }
}
