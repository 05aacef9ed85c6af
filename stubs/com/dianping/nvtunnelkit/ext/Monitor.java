// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.ext): its metrics, to android.util.Log; nothing is sent.
package com.dianping.nvtunnelkit.ext;

public class Monitor {
    private static final Monitor INSTANCE = new Monitor();

    public static Monitor getInstance() {
        return INSTANCE;
    }

    public void pv4(long time, String cmd, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend, int samplingRate) {
        android.util.Log.d("TunnelMonitor", cmd + " code=" + code + " time=" + responseTime + "ms");
    }
}
