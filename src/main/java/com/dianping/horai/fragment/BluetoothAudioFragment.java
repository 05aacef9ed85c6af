/*
 * Shows Bluetooth speakers in two lists: audio devices found by a system discovery scan, and
 * devices that BluetoothAudioManager reports as connected. Discovery broadcasts fill the search
 * list. Connection changes reported by the manager rebuild the connected list and remove those
 * devices from the search list. The broadcast receiver is registered in onStart and unregistered
 * in onStop, and a fresh scan starts one second after onStart when Bluetooth is on. A switch
 * stores the audio tip preference in ShopConfigManager.
 */
package com.dianping.horai.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.adapter.audiolist.AudioBluetoothItem;
import com.dianping.horai.adapter.audiolist.AudioListAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.common.R;
import com.dianping.horai.manager.BluetoothAudioManager;
import com.dianping.horai.view.SwitchView;
import com.dianping.horai.view.TitleSwitchCellView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BluetoothAudioFragment extends HoraiBaseFragment {

    private RecyclerView audioListView;
    private RecyclerView audioConnectedListView;
    private ImageView searchingView;
    private TextView emptyView;
    private TitleSwitchCellView tipSwitchView;
    private View connectedCellView;
    private TextView pwdTipTextView;

    private BluetoothAdapter bluetoothAdapter;
    private AudioListAdapter audioDeviceAdapter;
    private AudioListAdapter audioConnectedDeviceAdapter;

    @Override
    protected void initActionBar() {
        // The "show_back_btn" argument selects the custom action bar; with no arguments or a false
        // value the plain action bar is used.
        if (getArguments() != null && getArguments().getBoolean("show_back_btn", false)) {
            addCustomActionbar("音箱连接");
        } else {
            addActionBar("音箱连接");
        }
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up here because onActivityCreated and the receiver use these fields
        // without null checks.
        View view = inflater.inflate(R.layout.fragment_audio_connect_layout, container, false);
        audioListView = (RecyclerView) view.findViewById(R.id.audioListView);
        audioListView.setLayoutManager(new LinearLayoutManager(getFragmentActivity().get()));
        audioConnectedListView = (RecyclerView) view.findViewById(R.id.audioConnectedList);
        audioConnectedListView.setLayoutManager(new LinearLayoutManager(getFragmentActivity().get()));
        searchingView = (ImageView) view.findViewById(R.id.searchingView);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        tipSwitchView = (TitleSwitchCellView) view.findViewById(R.id.tipSwitchView);
        connectedCellView = view.findViewById(R.id.connectedCell);
        pwdTipTextView = (TextView) view.findViewById(R.id.pwdTipTextView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDefaultAdapter returns null on hardware without Bluetooth, which is why onStart and
        // onStop check the adapter before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The spans cover indices 4 and 9 of the tip text, the two separators between the three
        // codes ("1688" is 0-3, "1234" is 5-8), and draw them at half size.
        SpannableString ss = new SpannableString("1688或1234或0000");
        ss.setSpan(new RelativeSizeSpan(0.5f), 4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.5f), 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        pwdTipTextView.setText(ss);
        // The switch starts from the stored preference, and the listener below writes each toggle
        // straight back to ShopConfigManager.
        tipSwitchView.setOpened(ShopConfigManager.getInstance().getAudioTipOpen());
        tipSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(@NotNull SwitchView view) {
                tipSwitchView.setOpened(true);
                ShopConfigManager.getInstance().setAudioTipOpen(true);
            }

            @Override
            public void toggleToOff(@NotNull SwitchView view) {
                tipSwitchView.setOpened(false);
                ShopConfigManager.getInstance().setAudioTipOpen(false);
            }
        });

        // Both adapters start with null data, so updateList must allow for a null search list;
        // they have to exist before updateList runs.
        audioDeviceAdapter = new AudioListAdapter(null);
        audioListView.setAdapter(audioDeviceAdapter);

        audioConnectedDeviceAdapter = new AudioListAdapter(null);
        audioConnectedListView.setAdapter(audioConnectedDeviceAdapter);
        updateList();

        // Any connection change reported by the manager rebuilds the lists. The isFragmentAdded
        // guard stops callbacks from touching views after the fragment is detached, and onDestroy
        // clears this listener.
        BluetoothAudioManager.getInstance().setAudioConnectListener(new BluetoothAudioManager.IAudioConnect() {
            @Override
            public void stateChange() {

                if (!isFragmentAdded()) {
                    return;
                }

                updateList();
            }
        });

        // The listener is registered before this lookup, so a state change it reports reaches
        // updateList.
        BluetoothAudioManager.getInstance().findCurrentConnectDevice();
    }

    /**
     * For each connected device, removes the search item whose MAC address matches and collects
     * the device into the connected list. For example, connected [A] and search [A, B] leave
     * search [B] and connected [A]. The empty view shows when a removal leaves the search list
     * empty.
     */
    private void updateList() {
        ArrayList<AudioBluetoothItem> pairedItems = new ArrayList<>();
        ArrayList<BluetoothDevice> connectList = BluetoothAudioManager.getInstance().getConnectedList();
        ArrayList<AudioBluetoothItem> searchList = audioDeviceAdapter.getList();
        if (connectList != null && connectList.size() > 0) {
            for (BluetoothDevice b : connectList) {

                if (searchList != null && searchList.size() > 0) {
                    for (AudioBluetoothItem item : searchList) {
                        if (item.getBluetoothDevice().getAddress().equals(b.getAddress())) {
                            audioDeviceAdapter.removeItem(item);

                            if (audioDeviceAdapter.getList().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            // Leaving right after removeItem stops the loop from continuing over a
                            // list that may have just changed. It also means at most one search
                            // item is removed per connected device.
                            break;
                        }
                    }
                }

                pairedItems.add(new AudioBluetoothItem(1, b));
            }

            connectedCellView.setVisibility(View.VISIBLE);
            audioConnectedListView.setVisibility(View.VISIBLE);
            audioConnectedDeviceAdapter.updateData(pairedItems);
        } else {
            connectedCellView.setVisibility(View.GONE);
            audioConnectedListView.setVisibility(View.GONE);
        }
    }

    private void showSearching() {
        // The loading animation is reloaded and restarted every time a scan starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
        searchingView.startAnimation(animation);
        searchingView.setVisibility(View.VISIBLE);
    }

    private void hideSearching() {
        searchingView.setVisibility(View.GONE);
    }

    /**
     * Handles the scan's start, finish and found-device broadcasts. The isFragmentAdded guard
     * drops broadcasts that arrive while the views are unusable.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isFragmentAdded()) {
                return;
            }

            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    showSearching();
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    hideSearching();
                    break;
                }
                case BluetoothDevice.ACTION_FOUND: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices that BluetoothAudioManager classifies as audio/video go into
                    // the search list; finding one also hides the empty view.
                    if (BluetoothAudioManager.isAudioVideoDevice(device)) {
                        emptyView.setVisibility(View.GONE);
                        audioDeviceAdapter.addItem(new AudioBluetoothItem(1, device));
                    }
                    break;
                }
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start; onStop unregisters it, keeping the two calls paired.
        registerDiscoveryReceiver();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            //delay 1000ms after onStart
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any scan already running is cancelled first, so startDiscovery begins a
                    // fresh scan whose found broadcasts reach this screen's receiver.
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    bluetoothAdapter.startDiscovery();
                }
            }, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver was never registered, which happens when
        // registerDiscoveryReceiver skipped registration because the activity reference was null.
        try {
            getActivity().unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stopping the scan here keeps discovery from running after the screen is no longer
        // visible.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    private void registerDiscoveryReceiver() {
        // Registers only when the fragment's activity reference is available, so no receiver is
        // added otherwise.
        if (getFragmentActivity().get() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            getFragmentActivity().get().registerReceiver(discoveryReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the manager's callback so connection changes no longer reach this destroyed
        // fragment.
        BluetoothAudioManager.getInstance().clearAudioConnectListener();
    }
}
