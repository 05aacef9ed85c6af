/*
 * Shows one TV row that takes an IP address, starts a connection to it and switches among input,
 * connecting, result and connected layouts. A button click either disconnects the device found
 * under the stored uuid, or checks the typed IP and asks TVConnectAdapterManager to connect to it.
 * Connection events arrive through onDeviceConnectListener, which is registered with
 * LocalConnectManager only while the view is attached. Events whose device address equals the
 * stored ipAddr go to updateWithModel, which picks the layout from TVDeviceConnectManager and
 * falls back to the older TVConnectManager. The uuid and ipAddr fields are the state that links
 * clicks, callbacks and rendering.
 */
package com.dianping.horai.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.horai.base.utils.IpUtilKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.dianping.horai.provider.TVConnectAdapterManager;
import com.dianping.horai.provider.TVDeviceConnectManager;
import com.dianping.horai.provider.TVDeviceInfo;

public class ConnectTVLayout extends RelativeLayout {


    /**
     * Used both as the log tag and as the prefix of the listener key built in onAttachedToWindow.
     */
    private  static  String TAG = "ConnectTVLayout";






    private TextView nameView;

    private TextView ipInputView;

    private TextView connectBtn;

    /**
     * Key for TVDeviceConnectManager lookups, set by updateWithModel and cleared to "" when the
     * user disconnects.
     */
    private String uuid;

    private View connectedContainer;

    private TextView tvNameView;

    private TextView ipAddrView;

    private View connectingContainer;

    private View resultContainer;

    private TextView resultValue;

    private ImageView resultIcon;
    private boolean toastOnce;


    public ConnectTVLayout(Context context) {
        super(context);
        init(context);
    }

    public ConnectTVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConnectTVLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById calls below find them; initEvent must come after, because it uses connectBtn.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.connect_tv_layout, this, true);
        this.nameView = findViewById(R.id.name);
        this.ipInputView = findViewById(R.id.ipInput);
        connectedContainer = findViewById(R.id.connectedLayout);
        tvNameView = findViewById(R.id.tvName);
        ipAddrView = findViewById(R.id.tvIp);
        connectBtn = findViewById(R.id.connect_btn);
        connectingContainer = findViewById(R.id.connecting);
        resultContainer = findViewById(R.id.connecting_result);
        resultIcon = findViewById(R.id.result_icon);
        resultValue = findViewById(R.id.result_value);
        initEvent();
    }

    /**
     * Address this row tracks: taken from the input on connect and cleared on disconnect; both
     * connection callbacks compare device addresses against it.
     */
    private  String ipAddr = "";


    private OnConnectListener onDeviceConnectListener = new OnConnectListener() {




        @Override
        public void onConnect(String uuid) {


           TVDeviceInfo tvDeviceInfo  = TVDeviceConnectManager.getInstance().getTVDevice(uuid);
           if(tvDeviceInfo!=null){
               if(ipAddr.equals(tvDeviceInfo.getDeviceInfo().getRemoteAddress())){
                   updateWithModel(tvDeviceInfo.getUuid(),tvDeviceInfo.getDeviceInfo().getRemoteAddress());
               }
           }

        }

        @Override
        public void onDisConnect(String uuid) {
            TVDeviceInfo tvDeviceInfo  = TVDeviceConnectManager.getInstance().getTVDevice(uuid);
            if(tvDeviceInfo!=null){

                // Unlike onConnect, this path checks that the device info exists before reading
                // its address.
                if(tvDeviceInfo.getDeviceInfo()!=null) {
                    if (ipAddr.equals(tvDeviceInfo.getDeviceInfo().getRemoteAddress())) {
                        updateWithModel(tvDeviceInfo.getUuid(), tvDeviceInfo.getDeviceInfo().getRemoteAddress());
                    }




                }
            }
        }

        @Override
        public void onConnectError(String uuid,String errorMessage) {
            // HoraiToastUtil takes an Activity, so the error message is shown only when the view's
            // context is one.
            if (getContext()  instanceof  Activity) {
                HoraiToastUtil.showLong((Activity) getContext(),errorMessage );
            }
        }
    };

    private void initEvent() {
        connectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toastOnce = false;
                TVDeviceInfo tvDeviceInfo =  TVDeviceConnectManager.getInstance().getTVDevice(uuid);
                // When the stored uuid maps to a connected device, the button acts as disconnect:
                // drop the link, return to the input layout and clear both fields so callbacks
                // stop matching.
                if (tvDeviceInfo!=null&&tvDeviceInfo.getDeviceInfo().isConnected()) {
                    tvDeviceInfo.getDeviceDataProvider().disConnect();
                    switch2Connect();
                    uuid ="";
                    ipAddr = "";


                } else {
                    // Otherwise the typed text is trimmed, and an empty result shows a prompt to
                    // enter an IP address and stops.
                    ipAddr = ipInputView.getText().toString().trim();
                    if(TextUtils.isEmpty(ipAddr)){
                        // The cast and toast are wrapped so that, if the context is not an
                        // Activity, the click only skips the message and still returns.
                        try {
                            HoraiToastUtil.showShort((Activity) getContext(), "请输入IP地址");
                        }catch (Exception e){

                        }
                        return;
                    }
                    // Text that IpUtilKt.isboolIp rejects shows a prompt for a correct IP address
                    // and stops without connecting.
                    if (!IpUtilKt.isboolIp(ipAddr)) {
                        try {
                            HoraiToastUtil.showShort((Activity) getContext(), "请输入正确的IP地址");
                        } catch (Exception e) {

                        }
                        return;
                    }
                    if (tvDeviceInfo!=null&&tvDeviceInfo.getDeviceInfo().isConnected()) {
                        uuid ="";
                        ipAddr = "";
                        try{
                            HoraiToastUtil.showShort((Activity)getContext(),"该IP地址已连接，请确认");
                        }catch (Exception e){

                        }


                        return;
                    }


                    // The connecting layout hides the button and locks the input before the
                    // request goes out, so the layout stays locked until the listener calls
                    // updateWithModel.
                    switch2Connecting();
                    NovaCodeLog.e(ConnectTVLayout.class,"user_connect","user_connect");
                    TVConnectAdapterManager.getInstance().connect(ipAddr);
                    // Writing the new IP into an existing device entry lets later callbacks, which
                    // compare that entry's address with ipAddr, match this row.
                    if(tvDeviceInfo!=null){
                         tvDeviceInfo.getDeviceInfo().setRemoteAddress(ipAddr);
                    }



                }
            }
        });



    }


    /**
     * Input is disabled and the button hidden, so no second request can be started from this row
     * while one is pending.
     */
    private void switch2Connecting(){
        ipInputView.setEnabled(false);
        ipInputView.setVisibility(VISIBLE);
        connectedContainer.setVisibility(GONE);
        connectingContainer.setVisibility(VISIBLE);
        connectBtn.setVisibility(GONE);
        resultContainer.setVisibility(GONE);

    }

    public void switch2Connect(){
        switch2Connect(true);
    }


    /**
     * With normal true the button reads "连接" (Connect) at 14sp; with false it reads "重新连接"
     * (Reconnect) at 10sp.
     */
    public void switch2Connect(boolean normal){
        ipInputView.setEnabled(true);
        ipInputView.setVisibility(VISIBLE);
        connectedContainer.setVisibility(GONE);
        connectingContainer.setVisibility(GONE);
        connectBtn.setVisibility(VISIBLE);
        if (normal) {
            connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            connectBtn.setText("连接");
        } else {
            connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            connectBtn.setText("重新连接");
        }
        resultContainer.setVisibility(GONE);

    }


    /**
     * Shows a success icon with "连接成功" (connected) or an error icon with "连接失败" (connection
     * failed), with the button hidden.
     */
    private void switch2ConnectResult(boolean success){
        ipInputView.setEnabled(false);
        ipInputView.setVisibility(VISIBLE);
        connectedContainer.setVisibility(GONE);
        connectingContainer.setVisibility(GONE);
        connectBtn.setVisibility(GONE);
        resultContainer.setVisibility(VISIBLE);
        if (success) {
            resultIcon.setImageResource(R.drawable.type_selected);
            resultValue.setText("连接成功");
        } else {
            resultIcon.setImageResource(R.drawable.wifi_error_icon);
            resultValue.setText("连接失败");
        }

    }


    /**
     * Button becomes "断开" (Disconnect); the name label stays blank when the device entry has an
     * empty uuid, and the IP label reads "IP:" plus the entry's remote address.
     */
    private void switch2Connected(){
        ipInputView.setEnabled(false);
        ipInputView.setVisibility(GONE);
        connectedContainer.setVisibility(VISIBLE);
        connectingContainer.setVisibility(GONE);
        connectBtn.setVisibility(VISIBLE);
        connectBtn.setText("断开");
        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        resultContainer.setVisibility(GONE);
        TVDeviceInfo tvDeviceInfo= TVDeviceConnectManager.getInstance().getTVDevice(uuid);
        if(tvDeviceInfo!=null) {
            if (!TextUtils.isEmpty(tvDeviceInfo.getUuid())) {
                String name = tvDeviceInfo.getDeviceInfo().getDeviceName();
                tvNameView.setText(name);
            } else {
                tvNameView.setText("");
            }
            ipAddrView.setText("IP:" + tvDeviceInfo.getDeviceInfo().getRemoteAddress());

        }

        // Fall back to the legacy connection info when no connected device is known
        if(tvDeviceInfo==null||!tvDeviceInfo.getDeviceInfo().isConnected()) {
            // When an older entry is found under ipAddr, its name and address overwrite any labels
            // set from the device entry above.
            TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(ipAddr);
            if (tvConnectInfo != null) {

                if (!TextUtils.isEmpty(tvConnectInfo.getTvName())) {
                    tvNameView.setText(tvConnectInfo.getTvName());
                } else {
                    tvNameView.setText("");
                }
                ipAddrView.setText("IP:" + tvConnectInfo.getAddress());


            }
        }

    }


    /**
     * An empty ipAddr is ignored, leaving the view as it was. Otherwise the uuid is stored, the IP
     * is shown in the input, and the connected or input layout is chosen from the device entry, or
     * else from the older entry; if neither manager knows the device, the layout is not changed.
     */
    public void updateWithModel(String uuid,String ipAddr) {


        if(TextUtils.isEmpty(ipAddr)){
          return;
        }




       this.uuid  =uuid;
       ipInputView.setText(ipAddr);
       TVDeviceInfo tvDeviceInfo =  TVDeviceConnectManager.getInstance().getTVDevice(uuid);
        if(tvDeviceInfo!=null) {
            if (tvDeviceInfo.getDeviceInfo().isConnected()) {
                switch2Connected();
            } else {
                switch2Connect();
            }
        }else{
            TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(ipAddr);
            if(tvConnectInfo!=null){
                if(tvConnectInfo.isConnected()){
                    switch2Connected();
                }else{
                    switch2Connect();
                }
            }

        }

    }



    /**
     * For example, index 2 shows "电视设备2" (TV device 2).
     */
    public void updateIndex(int index){
        nameView.setText("电视设备"+index);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(TAG,"onAttachedToWindow");
        // The listener is registered under a key unique to this row and removed under the same
        // key in onDetachedFromWindow.
        LocalConnectManager.getInstance().registerConnectListener(TAG + "@" + System.identityHashCode(this),onDeviceConnectListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG,"onDetachedFromWindow");
        LocalConnectManager.getInstance().unregisterConnectLister(TAG + "@" + System.identityHashCode(this));
    }
}
