// Stand-in for the BLE beacon transmitter: keeps the started flag; no radio is used.
package com.meituan.android.common.locate.transmitter.beacon;

import com.meituan.android.common.locate.transmitter.LogInterface;

public final class BeaconTransmitter {
    private static final BeaconTransmitter INSTANCE = new BeaconTransmitter();
    private volatile boolean started;

    public static BeaconTransmitter getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean start() {
        started = true;
        log("BeaconTransmitter::start");
        return true;
    }

    public boolean stop() {
        started = false;
        log("BeaconTransmitter::stop");
        return true;
    }

    private void log(String msg) {
        LogInterface l = BeaconManager.getInstance().getLogInterface();
        if (l != null) l.log(msg);
    }
}
