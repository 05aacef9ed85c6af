/*
 * Shows devices in a RecyclerView. Each row has the device name plus a button or a connecting
 * marker, chosen from the device's connect status. One trailing footer row is added while
 * Bluetooth is enabled. Button taps go to the OnConnectItemListener and then trigger a full
 * rebind. The device list is the caller's own list, shared by reference through the constructor,
 * getDeviceArrayList and clear, so changes made elsewhere show after the next notify. getItemCount
 * and getItemViewType must agree on where the footer sits.
 */
package com.dianping.horai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;
import com.dianping.horai.listener.OnConnectItemListener;
import com.dianping.util.CollectionUtils;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.meituan.diancan.nbconnect.core.BaseDevice;

import java.util.ArrayList;

public class BluetoothTvListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnConnectItemListener onConnectItemListener;
    private ArrayList<BaseDevice> deviceArrayList;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_TITLE = 3;

    public BluetoothTvListAdapter(Context mContext, ArrayList<BaseDevice> mDeviceArrayList) {
        this.context = mContext;
        deviceArrayList = mDeviceArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEW_TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.printer_title_layout, parent, false));
            case VIEW_TYPE_ITEM:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_printer_listitem_layout, parent,false));
            case VIEW_TYPE_FOOTER:
            default:
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_footer_layout, parent, false));
        }
    }

    public ArrayList<BaseDevice> getDeviceArrayList(){
        return deviceArrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder) {

            MyViewHolder myHolder = (MyViewHolder)holder;
            // The status is read once at bind time and captured by the click handler, so a tap
            // acts on the status that was shown, not on any later change made without a rebind.
            final BaseDevice device = deviceArrayList.get(position);
            final int state = device.getConnectStatus();

            // 2: connected, 1: connecting
            if (state == 2) {
                myHolder.connButton.setVisibility(View.VISIBLE);
                myHolder.connectingText.setVisibility(View.GONE);
                myHolder.connButton.setText("断开");
            } else if (state == 1) {
                myHolder.connButton.setVisibility(View.GONE);
                myHolder.connectingText.setVisibility(View.VISIBLE);
            } else {
                myHolder.connButton.setText("连接");
                myHolder.connButton.setVisibility(View.VISIBLE);
                myHolder.connectingText.setVisibility(View.GONE);
            }

            myHolder.deviceNameText.setText(device.getDeviceName());

            myHolder.connButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connected devices get a disconnect request and every other status gets a
                    // connect request; setOnConnectItemListener must have been called before any
                    // tap.
                    if (state == 2) {
                        onConnectItemListener.onDisconnect(device);
                    } else {
                        onConnectItemListener.onConnect(device);
                    }
                    // Rebinds every row so the buttons pick up whatever status the listener has
                    // since set on the device.
                    BluetoothTvListAdapter.this.notifyDataSetChanged();
                }
            });
        } else if(holder instanceof  TitleViewHolder){
            ((TitleViewHolder) holder).onBind(deviceArrayList.get(position).getDeviceName());
        }
    }

    @Override
    public int getItemCount() {
        // With no devices the only possible row is the footer, present only while Bluetooth is on.
        if(!CollectionUtils.isNonEmpty(deviceArrayList)){
            return BluetoothUtils.ifBluetoothEnable() ? 1 : 0;
        }
        // For example, three devices with Bluetooth on give 4 rows: positions 0 to 2 are devices
        // and position 3 is the footer; with Bluetooth off there are 3 rows and no footer.
        return deviceArrayList.size() + (BluetoothUtils.ifBluetoothEnable() ? 1 : 0) ;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the slot just after the last device; an empty or null list makes every
        // position a footer, which fits getItemCount giving at most one row then.
        if(deviceArrayList == null || deviceArrayList.size() == 0 || position == deviceArrayList.size()){
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }

    public void setOnConnectItemListener(OnConnectItemListener onConnectItemListener) {
        this.onConnectItemListener = onConnectItemListener;
    }

    public void clear() {
        // Empties the caller's list itself, not a copy, then redraws.
        deviceArrayList.clear();
        notifyDataSetChanged();
    }

    @Override

    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever the list shifts.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceNameText;
        private TextView connButton;
        private View connectingText;

        public MyViewHolder(View itemView) {
            super(itemView);
            deviceNameText = itemView.findViewById(R.id.printer_name);
            connButton = itemView.findViewById(R.id.printer_connect_btn);
            connectingText = itemView.findViewById(R.id.printer_connecting_btn);


        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_view_text);
        }

        /**
         * onBindViewHolder passes in the name of the device at the bound position.
         */
        public void onBind(String data) {
            titleTextView.setText(data);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
