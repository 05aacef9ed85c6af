/*
 * Shows a one-line banner with a scrolling message and a close button, and the same banner serves
 * several kinds of notice chosen through type. Callers set type, the text and, for messages, the
 * MessageInfo, then call show. The view hides itself when closed, or after it opens the detail
 * screen for a message. A separate show/hide pair takes a network flag and remembers the last
 * state, so repeated reports of the same state do not redisplay the banner.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.activity.MessageDetailActivity;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;

public class ShowWifiErrorView extends RelativeLayout implements View.OnClickListener {

    private View closeView;
    private TextView errorMessageTV;
    //复用次提示组件
    //0：初始type
    //2：wifi异常后重置界面
    //3：消息
    //4：wifi丢包
    //5：桌位handler
    private int type;
    /**
     * Kept so that onClick can start the detail activity.
     */
    private Context context;
    private MessageInfo messageInfo;

    public static final int TYPE_RESET = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_NETWORK = 4;
    private String url ;

    public static final int TYPE_TABLEINFO=5;

    public ShowWifiErrorView(Context context) {
        super(context);
        initd(context);
    }

    public ShowWifiErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public ShowWifiErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initd(context);
    }

    private void initd(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.show_wifi_error_view, this);
        errorMessageTV = (TextView) findViewById(R.id.error_message);
        closeView = findViewById(R.id.error_close);
        closeView.setOnClickListener(this);
        errorMessageTV.setOnClickListener(this);
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null message leaves the previous text in place.
     */
    public void setMessage(String msg) {
        if(msg != null){
            errorMessageTV.setText(msg);
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        // Marquee scrolling only runs on a single-line TextView that is selected, so long text
        // scrolls instead of being cut off.
        errorMessageTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        errorMessageTV.setSingleLine(true);
        errorMessageTV.setSelected(true);
        errorMessageTV.setFocusable(true);
        errorMessageTV.setFocusableInTouchMode(true);
        // Only network-loss notices send a code log, with a fixed tag, and they send it on every
        // call to show().
        if (type == TYPE_NETWORK){
            CommonUtilsKt.sendNovaCodeLog(ShowWifiErrorView.class, "loss80");
        }

    }

    /**
     * Last flag passed to show(Boolean) or hide(Boolean). It starts as null, so the first show
     * with a non-null flag always displays.
     */
    private Boolean currentState = null;
    public void show(Boolean isNetWorkAvailable) {
        // Compares Boolean references, so a repeated state returns before visibility is touched.
        // Example: show(false) displays, a second show(false) does nothing, and after hide(true) a
        // show(false) displays again.
        if(currentState == isNetWorkAvailable){
            return;
        }else {
            currentState = isNetWorkAvailable;
        }
        this.setVisibility(View.VISIBLE);
        errorMessageTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        errorMessageTV.setSingleLine(true);
        errorMessageTV.setSelected(true);
        errorMessageTV.setFocusable(true);
        errorMessageTV.setFocusableInTouchMode(true);
    }

    public void hide(Boolean isNetWorkAvailable){
        // Because the state is recorded here, a later show with the same flag is skipped while a
        // different flag shows the banner.
        currentState = isNetWorkAvailable;
        this.setVisibility(View.GONE);
    }
    public void hide() {
        this.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.error_close){
            this.setVisibility(View.GONE);
        }else if(view.getId() == R.id.error_message){
            // Taps on the text do nothing for any type other than a message.
            if(type == TYPE_MESSAGE){
                // Details open only when there is a URL or content to show. Otherwise the tap does
                // nothing and the banner stays.
                if(messageInfo != null && (!TextUtils.isEmpty(messageInfo.getUrl()) || !TextUtils.isEmpty(messageInfo.getContent()))){
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    intent.putExtra("messageInfo",messageInfo);
                    context.startActivity(intent);
                    this.setVisibility(View.GONE);
                }
            }
        }
    }

}
