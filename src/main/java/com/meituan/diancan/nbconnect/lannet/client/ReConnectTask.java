/*
 * Retries a device's connection by calling NettyClient.connect, then rescheduling itself on the
 * handler after the configured interval. It stops once the retry limit is reached or the device is
 * marked disconnected or has no address.
 */
package com.meituan.diancan.nbconnect.lannet.client;

import android.os.Handler;
import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;

import timber.log.Timber;

public class ReConnectTask implements Runnable {
    private BaseDevice baseDevice;
    private Handler handler;
    private Config config;
    private int count = 0;

    public ReConnectTask(BaseDevice baseDevice, Handler handler, Config config) {
        this.baseDevice = baseDevice;
        this.handler = handler;
        this.config = config;
    }

    @Override
    public void run() {
        // a retry limit of 0 means retry without limit
        if (config.getReConnectTimes() != 0) {
            // count persists across runs: with a limit of 3, runs one to three connect, and the
            // fourth returns without rescheduling.
            if (count >= config.getReConnectTimes()) {
                return;
            } else {
                count++;
            }
        }
        if (baseDevice.isDoDisConnect() || TextUtils.isEmpty(baseDevice.getRemoteAddress())) {
            handler.removeCallbacks(this);
            return;
        }

        Timber.tag("netty").d("【" + baseDevice.getRemoteAddress() + "】" + "自动重连connect ");
        NettyClient.getInstance().connect(baseDevice.getRemoteAddress(), baseDevice.getPort());


        // Removing first keeps at most one pending copy of this task.
        handler.removeCallbacks(this);
        handler.postDelayed(this, config.getReConnectTimeInterval());
    }
}
