// Stand-in for the Dianping data-service library (com.dianping.dataservice): receives the outcome of a request.
package com.dianping.dataservice;

public interface RequestHandler<Q, R> {
    void onRequestFinish(Q request, R response);

    void onRequestFailed(Q request, R response);
}
