/*
 * Lists the devices tied to an account, each showing a name and one line with login time, place
 * and device type. In edit mode every row shows a delete button that passes its bound position and
 * device to OnDeviceDeleteListener. setStatus switches between the STATUS_NORMAL and STATUS_EDIT
 * modes of DeviceManagementActivity and rebinds all rows, while remove drops a single device by id
 * and notifies only that row.
 */
package com.meituan.ssologin.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.view.activity.DeviceManagementActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    /**
     * Held by reference, so remove also changes the caller's list.
     */
    List<DeviceListResponse.DeviceInfo> mDevices;
    /**
     * Minute precision, year first, using the default locale.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // 设备管理的编辑状态 0-正常展示列表 1-编辑状态
    private int mStatus = DeviceManagementActivity.STATUS_NORMAL;

    public interface OnDeviceDeleteListener {
        void onDelete(int position, DeviceListResponse.DeviceInfo device);
    }

    OnDeviceDeleteListener listener;

    public DeviceListAdapter(List<DeviceListResponse.DeviceInfo> devices, OnDeviceDeleteListener listener) {
        this.mDevices = devices;
        this.listener = listener;
    }

    /**
     * Only the first device with a matching id is removed. An unknown id leaves the list unchanged
     * and sends no notification, and TextUtils.equals treats two null ids as equal.
     */
    public void remove(String deviceId) {
        for(int i=0; i<mDevices.size(); i++) {
            if(TextUtils.equals(mDevices.get(i).getDeviceId(), deviceId)) {
                mDevices.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * A full rebind is needed because the visibility of every row's delete button depends on
     * mStatus.
     */
    public void setStatus(int status) {
        mStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DeviceListResponse.DeviceInfo deviceInfo = mDevices.get(position);
        // This fallback label shows when the name is null or empty.
        String name = "未知设备";
        if (!TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            name = deviceInfo.getDeviceName();
        }

        holder.mDeviceNameText.setText(name);

        StringBuilder sb = new StringBuilder();
        // SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds, so the
        // login time is converted to a Long first.
        sb.append(mDateFormat.format(Long.valueOf(deviceInfo.getLoginTime())));
        // 登录时间
        sb.append(" ");
        // A missing place and the literal "未知" both map to the same fallback label.
        if (TextUtils.isEmpty(deviceInfo.getLoginPlace()) || "未知".equals(deviceInfo.getLoginPlace())) {
            sb.append("未知地点");
        } else {
            sb.append(deviceInfo.getLoginPlace());
        }
        // 登录地点
        sb.append(" ");
        // When the type is empty, the info text ends with a trailing space after the place.
        if (!TextUtils.isEmpty(deviceInfo.getDeviceType())) {
            sb.append(deviceInfo.getDeviceType());
        }

        holder.mInfoText.setText(sb.toString());

        // A listener is attached only in edit mode. In normal mode the button is hidden, but a
        // listener set by an earlier edit-mode bind stays on the reused view.
        if (mStatus == DeviceManagementActivity.STATUS_EDIT) {
            holder.mDelBtn.setVisibility(View.VISIBLE);
            holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is the one captured when this row was bound.
                        listener.onDelete(position, deviceInfo);
                    }
                }
            });
        } else {
            holder.mDelBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mDeviceNameText;
        public TextView mInfoText;
        public TextView mDelBtn;

        public ViewHolder(View view) {
            super(view);
            mDeviceNameText = (TextView) view.findViewById(R.id.mDeviceNameText);
            mInfoText = (TextView) view.findViewById(R.id.mInfoText);
            mDelBtn = (TextView) view.findViewById(R.id.mDelBtn);
        }

    }
}
