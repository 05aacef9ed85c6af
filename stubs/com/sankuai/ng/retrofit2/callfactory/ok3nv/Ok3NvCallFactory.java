// Stand-in for the Sankuai NG retrofit fork's Ok3NvCallFactory: okhttp3 for plain HTTP; the NV (Shark)
// tunnel is a stand-in server that answers every request with a network failure; the device cloud's requests are
// answered by DeviceCloudStore.
package com.sankuai.ng.retrofit2.callfactory.ok3nv;

import android.util.Log;

import com.sankuai.ng.retrofit2.Request;
import com.sankuai.ng.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.ng.retrofit2.raw.RawCall;
import com.sankuai.ng.retrofit2.raw.RawResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;

public final class Ok3NvCallFactory implements RawCall.Factory {
    private static final String TAG = "Ok3NvCallFactory";

    private final OkHttp3CallFactory okHttp3CallFactory;
    private volatile boolean useNVNetwork;

    private Ok3NvCallFactory(OkHttpClient client) {
        this.okHttp3CallFactory = OkHttp3CallFactory.create(client);
    }

    /**
     * @param nvNetworkService the NV network service (com.dianping.nvnetwork.NVNetworkService); the stand-in
     *                         tunnel does not use it.
     */
    public static Ok3NvCallFactory create(OkHttpClient client, Object nvNetworkService) {
        return new Ok3NvCallFactory(client);
    }

    /** Whether requests go through the NV tunnel instead of okhttp3. */
    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(final Request request) {
        if (DeviceCloudStore.serves(request)) {
            return DeviceCloudStore.call(request);
        }
        if (!useNVNetwork) {
            return okHttp3CallFactory.get(request);
        }
        return new RawCall() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                Log.i(TAG, "NV tunnel stand-in, not sent: " + request.method() + " " + request.url());
                throw new IOException("NV network unavailable");
            }

            @Override
            public void cancel() {
            }
        };
    }
}
