/*
 * Dialog with one padded TextView showing how many debug items OfflineCenter holds at the moment
 * the dialog is created.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dianping.titans.offline.OfflineCenter;

/** Shows how many offline packages have been asked for in this run. */
public class OfflineGlobalDialog extends DebugBaseDialog {

    public OfflineGlobalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        // Converts 16 dp to pixels by hand with the display density: at density 2 the padding is
        // 32 px on every side.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("Offline packages asked for: " + OfflineCenter.getInstance().getDebugItems().size());
        setContentView(text);
    }
}
