// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): the service that runs MApi requests.
package com.dianping.dataservice.mapi;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;

public interface MApiService {
    /** Runs the request off the calling thread; the handler hears the outcome on the main thread. */
    <T> void exec(MApiRequest<T> request, RequestHandler<MApiRequest<T>, MApiResponse> handler);

    /** exec for a request held by its base type; it must be an MApiRequest. */
    void exec(Request<?> request, RequestHandler<?, ?> handler);

    /** Runs the request on the calling thread and returns its outcome. */
    MApiResponse execSync(MApiRequest<?> request);

    /** Drops a pending request: its handler hears nothing more. */
    void abort(Request<?> request, RequestHandler<?, ?> handler, boolean mayInterruptIfRunning);
}
