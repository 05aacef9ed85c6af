package com.dianping.nvnetwork;

import rx.Observable;

/** Sends NV requests: exec answers on subscription, execSync on the calling thread. */
public interface NVNetworkService {
    Observable<Response> exec(Request request);

    Response execSync(Request request);

    void abort(Request request);
}
