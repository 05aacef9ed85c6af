package com.dianping.nvnetwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The app-mock switch of the NV layer: whether requests go to the mock server, which mock server,
 * and registering this device with it.
 */
public class NVAppMockManager {
    private static final NVAppMockManager INSTANCE = new NVAppMockManager();

    /** The answer of registerMock, on the main thread. */
    public interface RegisterCallback {
        void success();

        void failed(String errorMsg);
    }

    private volatile boolean mock;
    private volatile boolean mockTunnel;
    private volatile String mockUrl;

    public static NVAppMockManager instance() {
        return INSTANCE;
    }

    public void mock(boolean on) {
        mock(on, on);
    }

    /** @param tunnel whether the tunnel channel is mocked as well */
    public void mock(boolean on, boolean tunnel) {
        mock = on;
        mockTunnel = on && tunnel;
    }

    public boolean isMock() {
        return mock;
    }

    public boolean isMockTunnel() {
        return mockTunnel;
    }

    public void setMockUrl(String url) {
        mockUrl = url;
    }

    public String mockUrl() {
        return mockUrl;
    }

    /** Sends the register URL through the NV service; a 2xx answer is a success. */
    public void registerMock(final String url, final RegisterCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error = null;
            if (TextUtils.isEmpty(url)) {
                error = "empty url";
            } else {
                Response response = new NVDefaultNetworkService.Builder(NVGlobal.context()).build()
                        .execSync(new Request.Builder().url(url).get());
                if (!response.isSuccess()) {
                    error = "status " + response.statusCode();
                }
            }
            final String message = error;
            if (callback != null) {
                main.post(() -> {
                    if (message == null) {
                        callback.success();
                    } else {
                        callback.failed(message);
                    }
                });
            }
        }, "nv-mock-register").start();
    }
}
