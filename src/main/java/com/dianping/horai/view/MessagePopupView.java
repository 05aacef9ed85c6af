/*
 * Shows a full-screen popup for one MessageInfo, with its title, content and a read button, over
 * an Activity that is held only weakly. setMessageInfo must run before the popup is clicked or
 * dismissed, because it fills the texts, picks the button label and installs the read handler that
 * works on the stored message. Any dismiss goes through the overridden dismiss, whether it comes
 * from the close icon, the read button or the framework. That override marks the message read and
 * clears isShowing, which showAsDropDown sets.
 */
package com.dianping.horai.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.horai.activity.MessageDetailActivity;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;

import java.lang.ref.WeakReference;

public class MessagePopupView extends PopupWindow {
    /**
     * Held weakly so an open popup does not keep a finished Activity alive; the read handler
     * checks it before each use.
     */
    private WeakReference<Activity> activity;

    private MessageInfo messageInfo;
    private TextView titleTV;
    private TextView contentTV;
    private Button readBtn;
    private ImageView closeIV;
    private String url;

    @SuppressLint("InflateParams")
    public MessagePopupView(Activity activity) {
        super(activity);
        this.activity = new WeakReference<>(activity);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(-1);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_message, null);
        titleTV = contentView.findViewById(R.id.titleTV);
        contentTV = contentView.findViewById(R.id.contentTV);
        readBtn = contentView.findViewById(R.id.readBtn);
        closeIV = contentView.findViewById(R.id.closeIV);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(contentView);
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(final MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        titleTV.setText(messageInfo.getTitle());
        contentTV.setText(messageInfo.getContent());
        url = messageInfo.getUrl();
        // The label depends on whether there is anything to open: with both url and content empty
        // the button only acknowledges, otherwise it offers to view the message.
        if (TextUtils.isEmpty(messageInfo.getUrl()) && TextUtils.isEmpty(messageInfo.getContent())) {
            readBtn.setText("知道了");
        } else {
            readBtn.setText("立刻查看");
        }
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the Activity is gone the handler returns without dismissing, so the popup
                // stays open and this click does not mark the message read.
                if (activity.get() == null) return;
                // Same test as the label choice above, so the detail screen opens exactly when the
                // button offered to view it; the whole MessageInfo travels as the "messageInfo"
                // extra.
                if (!(TextUtils.isEmpty(messageInfo.getUrl()) && TextUtils.isEmpty(messageInfo.getContent()))) {
                    Intent intent = new Intent(activity.get(), MessageDetailActivity.class);
                    intent.putExtra("messageInfo", messageInfo);
                    activity.get().startActivity(intent);
                }

                dismiss();
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Public flag kept in step by the two overrides below; a popup shown through another show
     * method leaves it false.
     */
    public boolean isShowing;

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        isShowing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window closes, so closing the popup by any path marks the last message
        // passed to setMessageInfo as read.
        BusinessUtilKt.updateMessageStatus(messageInfo, CommonConstants.Companion.getMESSAGE_READ());
        isShowing = false;
    }
}
