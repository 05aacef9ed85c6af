/*
 * Lists discovered DeviceInfo entries in a RecyclerView with a single-choice radio button per row.
 * addDeviceInfo and removeDeviceInfo keep at most one entry per deviceId and refresh the whole
 * list. A radio click goes through change, which stores the row position, rebinds all rows so only
 * that row shows checked, and tells the OnItemClickListener. getSelectedDevice reads the entry at
 * the stored position.
 */
package com.dianping.horai.nextmodule.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.horai.nextmodule.R;
import com.sankuai.ng.common.discover.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 设备搜索adapter
 */

public class PosDeviceAdapter extends RecyclerView.Adapter<PosDeviceAdapter.DeviceViewHolder> {

    private List<DeviceInfo> deviceInfoList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    /**
     * Position of the chosen row; -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_device_info_layout, viewGroup, false);
        return new DeviceViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int i) {
        // Rows whose entry is null are not bound.
        if(deviceInfoList != null && deviceInfoList.get(i) != null){
            deviceViewHolder.bindView(deviceInfoList.get(i));
        }
    }

    public void addDeviceInfo(DeviceInfo deviceInfo){
        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfo item = deviceInfoList.get(i);
            // An entry whose deviceId matches (by ==) one already listed is ignored.
            if(item != null && item.deviceId == deviceInfo.deviceId){
                return;
            }
        }
        deviceInfoList.add(deviceInfo);
        notifyDataSetChanged();
    }

    public void removeDeviceInfo(DeviceInfo deviceInfo){
        int index = -1;
        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfo item = deviceInfoList.get(i);
            if(item != null && item.deviceId == deviceInfo.deviceId){
                index = i;
                break;
            }
        }
        // Nothing changes when no entry has the given deviceId.
        if (index >= 0) {
            deviceInfoList.remove(index);
            notifyDataSetChanged();
        }
    }

    private void change(int position) {
        selectedPosition = position;
        // A full refresh, so the old row unchecks and the new one checks.
        notifyDataSetChanged();
        if (onItemClickListener != null) {
            onItemClickListener.onClick(position);
        }
    }

    private boolean isSelected(int position){
        return selectedPosition == position;
    }

    public DeviceInfo getSelectedDevice(){
        // the selected entry may have been removed from the list meanwhile
        if (selectedPosition < 0 || selectedPosition >= deviceInfoList.size()) {
            return null;
        }
        return deviceInfoList.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return deviceInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onClick(int itemPos);
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder{

        private TextView nameTextView;
        private TextView ipTextView;
        private RadioButton selectBtnView;
        private PosDeviceAdapter adapter;

        public DeviceViewHolder(@NonNull View itemView, PosDeviceAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            initView();
        }

        private void initView() {
            nameTextView = itemView.findViewById(R.id.nameTextView);
            ipTextView = itemView.findViewById(R.id.ipTextView);
            selectBtnView = itemView.findViewById(R.id.selectBtnView);
            selectBtnView.setOnClickListener(view -> {
                // Posted so change runs after the click is handled. The position is read when the
                // runnable runs; it is -1 (RecyclerView.NO_POSITION) if the holder is no longer
                // bound, which clears the selection.
                itemView.post(() -> {
                    adapter.change(getAdapterPosition());
                });
            });
        }

        private void bindView(DeviceInfo deviceInfo){
            // An empty or null poiName shows a fixed fallback label.
            if(TextUtils.isEmpty(deviceInfo.poiName)) {
                nameTextView.setText("未知设备");
            }else {
                nameTextView.setText(deviceInfo.poiName);
            }
            ipTextView.setText("IP地址：" + deviceInfo.deviceIp);
            // The radio state comes from the adapter, not from the button, so a recycled holder
            // shows the current choice.
            selectBtnView.setChecked(adapter.isSelected(getAdapterPosition()));
        }
    }
}
