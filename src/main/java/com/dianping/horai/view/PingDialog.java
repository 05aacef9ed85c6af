/*
 * Lets the user type an IP address and then pings it twice in a row, printing each result into the
 * dialog. Confirm checks the input with IpUtilKt.isboolIp, resets the counter and the output
 * buffer, and calls startCheck. Each ping is handed to SingleBackService and its result is posted
 * back to the main looper. There it is appended, and the next ping starts until maxTryTime is
 * reached.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.model.PingResult;
import com.dianping.horai.base.utils.IpUtilKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.PingUtils;
import com.dianping.horai.common.R;

public class PingDialog extends Dialog {
    private View confirmView;
    private EditText editText;
    private TextView textView;

    private int count=0;
    /**
     * Number of pings run for each confirm.
     */
    private static final int maxTryTime=2;
    private Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Collects the text of every ping in the current run; emptied on each confirm.
     */
    private StringBuffer currentResult;
    private String currentUrl;

    public PingDialog(Context context) {
        super(context, R.style.CenterDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ping_dialog);
        editText = findViewById(R.id.edit);
        confirmView = findViewById(R.id.confirm);
        textView=findViewById(R.id.value);
        currentResult=new StringBuffer();
        confirmView.setOnClickListener(view -> {
            currentUrl=editText.getText().toString().trim();
            if(!IpUtilKt.isboolIp(currentUrl)){
                HoraiToastUtil.showShort(PingDialog.this,"请输入正确的IP地址");
                return;
            }
            // Reset so a new confirm runs maxTryTime pings again and shows only its own output.
            count=0;
            currentResult.setLength(0);
            startCheck();
        });
    }

    private void startCheck(){
        SingleBackService.getInstance().handleCoreEvent(() -> {
            PingResult result = PingUtils.ping(currentUrl);
            // Results are applied on the main looper because they touch textView and the shared
            // count.
            handler.post(() -> {
                try{
                    currentResult.append(result.getInfo()).append("\n");
                    currentResult.append("丢包率:").append(result.getPackageLoss()).append("\n");
                    currentResult.append("延时:").append(result.getAvg()).append("\n\n");
                    textView.setText(currentResult.toString());
                }catch (Exception e){
                }
                // Counted even when building the text threw, so the run still ends. Trace: count 0
                // becomes 1 and starts a second ping; 1 becomes 2 and stops.
                count++;
                if (count < maxTryTime) {
                    startCheck();
                }
            });
        });
    }

}
