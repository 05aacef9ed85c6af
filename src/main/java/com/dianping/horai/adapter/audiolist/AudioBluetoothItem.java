/*
 * Shows one Bluetooth device as a list row with its name, or its address when the name is empty,
 * and an action label that reflects the device's bond and connection state. Tapping the label asks
 * BluetoothAudioManager to connect or disconnect, shows an interim label, and rebuilds the label
 * when the manager's stateChange callback fires. bindData uses nameView and actionView, so
 * bindView must have filled them in for the same holder before that.
 */
package com.dianping.horai.adapter.audiolist;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.base.view.recycleview.BaseViewHolder;
import com.dianping.horai.common.R;
import com.dianping.horai.manager.BluetoothAudioManager;

public class AudioBluetoothItem extends BaseRecyclerItem<AudioBluetoothItem.AudioBluetoothHolder> {
    /**
     * Must be non-null when the row is bound, because bindData calls getName on it before any null
     * check.
     */
    private BluetoothDevice bluetoothDevice;

    public AudioBluetoothItem(int itemType, BluetoothDevice bluetoothDevice) {
        super(itemType);
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public int getLayoutID() {
        return R.layout.item_audio_list_layout;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public AudioBluetoothHolder getViewHolder(View itemView) {
        return new AudioBluetoothHolder(itemView);
    }

    static class AudioBluetoothHolder extends BaseViewHolder<AudioBluetoothItem> {
        private TextView nameView;
        private TextView actionView;

        private AudioBluetoothHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindData(AudioBluetoothItem data) {

            // TextUtils.isEmpty treats null and "" alike, so a device that reports no name at all
            // also falls back to its hardware address.
            if (!TextUtils.isEmpty(data.bluetoothDevice.getName())) {
                nameView.setText(data.bluetoothDevice.getName());
            } else {
                nameView.setText(data.bluetoothDevice.getAddress());
            }
            // Sets the label from the device's current state before the listener is wired, so a
            // reused row never keeps the label of the device it showed before.
            refreshAction(data.bluetoothDevice);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is made from the live connection state at tap time, not from the
                    // text on the label.
                    if (BluetoothAudioManager.isDeviceConnected(data.bluetoothDevice)) {
                        // refreshAction keeps this interim text while the device still reports
                        // connected, so an early callback cannot flip the label back to "断开"
                        // before the disconnect finishes.
                        actionView.setText("断开中...");
                        BluetoothAudioManager.disConnectDevice(data.bluetoothDevice, new BluetoothAudioManager.IAudioConnect() {
                            @Override
                            public void stateChange() {
                                // Any exception thrown while rebuilding the label inside the
                                // callback is caught and dropped.
                                try {
                                    refreshAction(data.bluetoothDevice);
                                } catch (Exception e) {
                                }

                            }
                        });

                    } else {
                        actionView.setText("连接中...");
                        BluetoothAudioManager.connectDevice(data.bluetoothDevice, new BluetoothAudioManager.IAudioConnect() {
                            @Override
                            public void stateChange() {
                                try {
                                    refreshAction(data.bluetoothDevice);
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                }
            });
        }

        /**
         * Maps the device state to a label. BOND_NONE gives "连接" and BOND_BONDING gives "配对中...".
         * For a bonded device, "断开" shows while connected and "连接" shows once it is no longer
         * connected.
         */
        private void refreshAction(BluetoothDevice bluetoothDevice) {
            if (bluetoothDevice == null) {
                return;
            }
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                actionView.setText("连接");
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                actionView.setText("配对中...");
            } else {
                if (BluetoothAudioManager.isDeviceConnected(bluetoothDevice)) {
                    // Without this check a state callback fired mid-disconnect would replace
                    // "断开中..." with "断开" while the link is still up.
                    if (!TextUtils.equals(actionView.getText().toString(), "断开中...")) {
                        actionView.setText("断开");
                    }
                } else {
                    // A finished disconnect ("断开中...") or a connect attempt that did not take
                    // ("连接中...") becomes "连接".
                    actionView.setText("连接");

                }
            }
        }


        @Override
        protected void bindView(View view) {
            nameView = view.findViewById(R.id.device_name);
            actionView = view.findViewById(R.id.action_btn);
        }
    }
}
