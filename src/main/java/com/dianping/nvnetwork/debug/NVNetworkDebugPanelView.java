/*
 * Shows a floating debug panel for the network tunnels. The constructor inflates the layout, wires
 * the click handlers, registers the panel as the change listener on the NVNetworkDebug singleton
 * and fills it once through updateView, which reads every status field again on each notifyChange.
 * Clicks either set the forced tunnel through NVGlobal or ask NVNetworkDebug to close or reconnect
 * the shark and sharkpush tunnels, choosing by the Boolean tag that updateView stored on the
 * button. Drags move the hosting window through WindowManager, so setParams has to be called
 * before the first drag.
 */
package com.dianping.nvnetwork.debug;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.debugpanel.R;

import java.text.DecimalFormat;

class NVNetworkDebugPanelView extends LinearLayout implements View.OnClickListener, NVNetworkDebug.NVNetworkDebugChangeListener {

    private TextView mTvChooseTunnelSharkCip;
    private TextView mTvChooseTunnelSharkHttp;
    private TextView mTvChooseTunnelDefault;
    private TextView mTvSharkTcpStatus;
    private TextView mTvCloseSharkConnection;
    private TextView mTvSharkCipInfo;
    private LinearLayout mLlayoutSharkCipIpInfo;
    private TextView mTvSharkHttpInfo;
    private TextView mTvSharkpushTcpStatus;
    private TextView mTvCloseSharkpushConnection;
    private TextView mTvSharkpushInfo;
    private ImageView mIvClose;

    private OnDismissListener dismissListener;
    private WindowManager windowManager;

    /**
     * Formats the score with exactly two decimals and no forced integer digit, so 3.14159 becomes
     * "3.14" and 0.5 becomes ".50".
     */
    private DecimalFormat format = new DecimalFormat("#.00");

    private NVNetworkDebug nvNetworkDebug;

    public NVNetworkDebugPanelView(Context context) {
        this(context, null);
    }

    public NVNetworkDebugPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Kept so onTouchEvent can reposition this view's window.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_nvnetwork_debug_panel, this, true);

        // Runs before updateView, which dereferences every widget field that initView looks up.
        initView();

        nvNetworkDebug = NVNetworkDebug.instance();
        nvNetworkDebug.setChangeListener(this);

        // The first fill also sets the tags on both connection buttons, which onClick unboxes.
        updateView();
    }

    private void initView() {
        mTvChooseTunnelSharkCip = findViewById(R.id.view_nvnetwork_dp_tv_all_cip);
        mTvChooseTunnelSharkHttp = findViewById(R.id.view_nvnetwork_dp_tv_all_http);
        mTvChooseTunnelDefault = findViewById(R.id.view_nvnetwork_dp_tv_default);

        mTvSharkTcpStatus = findViewById(R.id.view_nvnetwork_dp_tv_tunnel_status);
        mTvCloseSharkConnection = findViewById(R.id.view_nvnetwork_dp_tv_close_tunnel);
        mTvSharkCipInfo = findViewById(R.id.view_nvnetwork_dp_tv_shark_cip_info);

        mLlayoutSharkCipIpInfo = findViewById(R.id.view_nvnetwork_dp_lin_ipinfo);

        mTvSharkHttpInfo = findViewById(R.id.view_nvnetwork_dp_tv_shark_http_info);

        mTvSharkpushTcpStatus = findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_status);
        mTvCloseSharkpushConnection = findViewById(R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel);
        mTvSharkpushInfo = findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_info);

        mIvClose = findViewById(R.id.view_nvnetwork_dp_iv_close);

        mTvChooseTunnelSharkCip.setOnClickListener(this);
        mTvChooseTunnelSharkHttp.setOnClickListener(this);
        mTvChooseTunnelDefault.setOnClickListener(this);
        mTvCloseSharkConnection.setOnClickListener(this);
        mTvCloseSharkpushConnection.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    /**
     * Resets all three tunnel buttons to the normal color first, so that only the current choice
     * stays highlighted after repeated calls.
     */
    private void updateView() {
        int normalColor = Color.parseColor("#C4FFFFFF");
        mTvChooseTunnelSharkCip.setBackgroundColor(normalColor);
        mTvChooseTunnelSharkHttp.setBackgroundColor(normalColor);
        mTvChooseTunnelDefault.setBackgroundColor(normalColor);

        int forceTunnel = NVGlobal.forceTunnel();
        // Values -1, 2 and 3 match the ones onClick passes to NVGlobal.setForceTunnel; any other
        // value leaves no button highlighted.
        if (forceTunnel == -1) {
            mTvChooseTunnelDefault.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (forceTunnel == 2) {
            mTvChooseTunnelSharkCip.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (forceTunnel == 3) {
            mTvChooseTunnelSharkHttp.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        }

        mTvSharkTcpStatus.setText(nvNetworkDebug.debugTunnelStatus ? "长连已建立" : "长连已断开");
        if (nvNetworkDebug.debugTunnelStatus) {
            mTvCloseSharkConnection.setText("断开长连");
            // The tag records the state the button was drawn for: true makes the next click close
            // the tunnel, false makes it reconnect.
            mTvCloseSharkConnection.setTag(true);
        } else {
            mTvCloseSharkConnection.setText("重新连接");
            mTvCloseSharkConnection.setTag(false);
        }
        // The counts read total/succeeded/failed, so 10 requests with 8 successes, 2 failures and
        // 1 failover show as "shark(cip):10/8/2 failover:1".
        mTvSharkCipInfo.setText("shark(cip):" + NVNetworkDebug.debugCipReqCount + "/"
                + NVNetworkDebug.debugCipReqSucceeded + "/" + NVNetworkDebug.debugCipReqFailed
                + " failover:" + NVNetworkDebug.debugCipReqFailoverCount);
        mTvSharkHttpInfo.setText("shark(http):" + NVNetworkDebug.debugHttpReqCount + "/"
                + NVNetworkDebug.debugHttpReqSucceeded + "/" + NVNetworkDebug.debugHttpReqFailed);
        // Clears the old rows so that each update holds exactly one row per entry in
        // sharkConnInfoMap instead of appending to the previous ones.
        mLlayoutSharkCipIpInfo.removeAllViews();
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (NVDebugSharkConnInfo item : nvNetworkDebug.sharkConnInfoMap.values()) {
            TextView textView = new TextView(getContext());
            // Built as HTML so the per-IP metrics go on a second, smaller red line; a null city is
            // shown as an empty string.
            textView.setText(Html.fromHtml(item.ip + " " + (item.city == null ? "" : item.city) + "  "
                    + item.allReqCount + "<br> <font color='red' size='10px'><small>rate:"
                    + item.averageRate + "/ack:" + item.averageAckTime + "/rtt:" + item.averageRtt
                    + "/reqCnt:" + item.requestCount + "/score:" + format.format(item.score) + "</small></font>"));
            mLlayoutSharkCipIpInfo.addView(textView, mParam);
        }

        mTvSharkpushTcpStatus.setText(nvNetworkDebug.debugSharkPushStatus ? "已建立" : "已断开");
        // Whether the info line is shown and whether the button offers close or reconnect depend
        // on the ip/city pair being non-null, not on debugSharkPushStatus.
        if (nvNetworkDebug.debugSharkPushIpAndCity != null) {
            String loginStr;
            // Codes 0 to 3 each have their own label; any other code gets the same label as 0.
            switch (nvNetworkDebug.debugSharkPushLoginStatus) {
                case 0:
                    loginStr = "未登录";
                    break;
                case 1:
                    loginStr = "登录中";
                    break;
                case 2:
                    loginStr = "登录成功";
                    break;
                case 3:
                    loginStr = "服务端不可用";
                    break;
                default:
                    loginStr = "未登录";
            }
            mTvSharkpushInfo.setText(nvNetworkDebug.debugSharkPushIpAndCity.getKey() + " "
                    + (nvNetworkDebug.debugSharkPushIpAndCity.getValue() == null
                    ? "" : nvNetworkDebug.debugSharkPushIpAndCity.getValue())
                    + "\nloginStatus:" + loginStr + "  recvMsg:" + NVNetworkDebug.debugSharkPushReceiveMsgCount);
            mTvSharkpushInfo.setVisibility(View.VISIBLE);
            mTvCloseSharkpushConnection.setText("断开连接");
            mTvCloseSharkpushConnection.setTag(true);
        } else {
            mTvSharkpushInfo.setVisibility(View.GONE);
            mTvCloseSharkpushConnection.setText("重新连接");
            mTvCloseSharkpushConnection.setTag(false);
        }

        invalidate();
    }

    @Override
    public void onClick(View v) {
        // None of these branches refreshes the panel; new state shows up only on the next
        // updateView call.
        if (v.getId() == R.id.view_nvnetwork_dp_tv_close_tunnel) {
            // Unboxes the tag that updateView set; the constructor's updateView call sets it
            // before any click can arrive.
            boolean isConnected = (boolean) v.getTag();
            if (isConnected) {
                nvNetworkDebug.closeSharkTunnel();
            } else {
                nvNetworkDebug.reConnectSharkTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel) {
            boolean isConnected = (boolean) v.getTag();
            if (isConnected) {
                nvNetworkDebug.closeSharkPushTunnel();
            } else {
                nvNetworkDebug.reConnectSharkPushTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_iv_close) {
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_cip) {
            // 2 selects the cip tunnel and 3 the http tunnel, the same codes updateView uses for
            // highlighting.
            NVGlobal.setForceTunnel(2);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_http) {
            NVGlobal.setForceTunnel(3);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_default) {
            NVGlobal.setForceTunnel(-1);
        }
    }

    @Override
    public void notifyChange() {
        updateView();
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void dismiss();
    }

    /**
     * Raw screen coordinates of the last touch point, so each move applies only the change since
     * the previous event.
     */
    private float xInScreen;
    private float yInScreen;
    private WindowManager.LayoutParams mParams;

    // Moves the floating panel along with the finger.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a down event at (100, 200) followed by a move to (130, 190) adds 30 to
        // mParams.x and -10 to mParams.y. Then (130, 190) becomes the new reference point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float tmpX = event.getRawX();
                float tmpY = event.getRawY();
                float moveX = tmpX - xInScreen;
                float moveY = tmpY - yInScreen;
                xInScreen = tmpX;
                yInScreen = tmpY;
                mParams.x += moveX;
                mParams.y += moveY;
                // Clears the window animation so that each position update is applied without a
                // transition.
                mParams.windowAnimations = 0;
                windowManager.updateViewLayout(this, mParams);
                break;
        }
        // Returns true for every action, so the panel consumes the whole gesture, including the
        // down event, and so keeps receiving the move events.
        return true;
    }

    /**
     * onTouchEvent writes into these params and passes them to updateViewLayout, so they have to
     * be set before the user drags the panel.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.mParams = params;
    }
}
