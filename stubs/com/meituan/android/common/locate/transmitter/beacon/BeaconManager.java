// Stand-in for the beacon transmitter's settings holder.
package com.meituan.android.common.locate.transmitter.beacon;

import android.content.Context;

import com.meituan.android.common.locate.transmitter.LogInterface;
import com.meituan.android.common.locate.transmitter.StateCallBack;
import com.meituan.android.common.locate.transmitter.TransmitterConfig;

public final class BeaconManager {
    private static final BeaconManager INSTANCE = new BeaconManager();
    private Context context;
    private TransmitterConfig config;
    private LogInterface logInterface;
    private StateCallBack stateCallBack;

    public static BeaconManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(TransmitterConfig config) {
        this.config = config;
    }

    public LogInterface getLogInterface() {
        return logInterface;
    }

    public void setLogInterface(LogInterface logInterface) {
        this.logInterface = logInterface;
    }

    public StateCallBack getStateCallBack() {
        return stateCallBack;
    }

    public void setStateCallBack(StateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
    }
}
