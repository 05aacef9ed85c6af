/*
 * Lists messages with title, creation time and content, drawing unread ones in deep gray and read
 * ones in light gray. Tapping a row opens the message detail screen when the message has a URL or
 * content. The tap also marks an unread message read, both on screen and on the MessageInfo object
 * in the list. Status checks use the MESSAGE_UNREAD and MESSAGE_READ values from CommonConstants.
 */
package com.dianping.horai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;
import com.meituan.pos.utils.DateTimeUtils;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageInfo> messageInfoList;
    private Activity activity ;


    public MessageListAdapter(Activity activity ,List<MessageInfo> messageInfoList) {
        this.messageInfoList = messageInfoList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list_layout, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MessageViewHolder) holder).bindData(messageInfoList.get(position));
        final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        // The handler captures the position from this bind and looks the message up again when
        // tapped, returning early if the list has since become null or empty.
        messageViewHolder.itemView.setOnClickListener(v -> {
            if (messageInfoList == null ||messageInfoList.size() == 0){
                return ;
            }
            MessageInfo messageInfo = messageInfoList.get(position);
            if(messageInfo == null){
                return ;
            }
            // Messages with neither a URL nor content are only marked read, and no detail screen
            // is opened.
            if(!TextUtils.isEmpty(messageInfo.getUrl()) || !TextUtils.isEmpty(messageInfo.getContent())){
                Intent intent = new Intent();
                // The whole MessageInfo travels in the intent under the key messageInfo.
                intent.putExtra("messageInfo",messageInfo);
                CommonUtilsKt.startActivity(activity,intent, "messagedetail");
            }
            if(messageInfo.getStatus() == CommonConstants.Companion.getMESSAGE_UNREAD()){
                // Recolors this row at once and updates the model, so a later rebind through
                // bindData also draws it as read.
                messageViewHolder.readMessage();
                messageInfo.setStatus(CommonConstants.Companion.getMESSAGE_READ());
            }
        }) ;

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return messageInfoList == null ? 0 : messageInfoList.size();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView dayTimeTV;
        TextView contentTV;
        LinearLayout linearLayout ;

        public MessageViewHolder(View view) {
            super(view);
            titleTV = view.findViewById(R.id.titleTV);
            dayTimeTV = view.findViewById(R.id.dayTimeTV);
            contentTV = view.findViewById(R.id.contentTV);
            linearLayout = view.findViewById(R.id.messageLinearLayout);
        }

        public void bindData(MessageInfo messageInfo) {
            // Both branches set all three colors, so a recycled holder never keeps the colors of
            // the message it showed before.
            if(messageInfo.getStatus() == CommonConstants.Companion.getMESSAGE_UNREAD()){
                unreadMessage();
            }else {
                readMessage();
            }
            titleTV.setText(messageInfo.getTitle());
            // createTime is passed to Date(long), so it is taken as milliseconds since the epoch.
            dayTimeTV.setText(DateTimeUtils.formatDate(new Date(messageInfo.getCreateTime())));
            contentTV.setText(messageInfo.getContent());
        }

        public void unreadMessage(){
            titleTV.setTextColor(itemView.getResources().getColor(R.color.deep_gray)) ;
            dayTimeTV.setTextColor(itemView.getResources().getColor(R.color.deep_gray));
            contentTV.setTextColor(itemView.getResources().getColor(R.color.deep_gray));
        }

        public void  readMessage(){
            titleTV.setTextColor(itemView.getResources().getColor(R.color.light_gray)) ;
            dayTimeTV.setTextColor(itemView.getResources().getColor(R.color.light_gray));
            contentTV.setTextColor(itemView.getResources().getColor(R.color.light_gray));
        }
    }
}
