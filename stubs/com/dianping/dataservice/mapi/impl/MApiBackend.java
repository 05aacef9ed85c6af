// Stand-in: THE ONE ENTRY POINT that every MApi request of DefaultMApiService reaches (exec and execSync alike),
// and (sendRaw) every request of the NV network layer (com.dianping.nvnetwork, so also Retrofit's "oknv" calls).
// It reaches no server: the requests of the start path (login, shop choice, the queue screen's shop config, queue and
// sync) are answered from QueueServerStore, an in-memory shop store; every other request gets the failure a network error gives (status -102, the "no network"
// code that the app's sync code checks), so the callers' error paths run. Nothing is sent.
package com.dianping.dataservice.mapi.impl;

import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

public final class MApiBackend {
    /** Network code for "no network". */
    public static final int NO_NETWORK = -102;

    private MApiBackend() {
    }

    public static MApiResponse send(MApiRequest<?> request, List<NameValuePair> headers) {
        DPObject answer = QueueServerStore.answer(request.url(), request.params(), headers);
        if (answer != null) {
            return new BasicMApiResponse(200, answer, null);
        }
        Log.i("MApiBackend", "no backend, network error for " + request.method() + " " + request.url());
        return new BasicMApiResponse(NO_NETWORK, null, new SimpleMsg("network error", "network unavailable", NO_NETWORK));
    }

    /** A raw NV request (method and URL): answered with the no-network code; nothing is sent. */
    public static int sendRaw(String method, String url) {
        Log.i("MApiBackend", "no backend, network error for " + method + " " + url);
        return NO_NETWORK;
    }
}
