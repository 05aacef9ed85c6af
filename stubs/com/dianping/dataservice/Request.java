// Stand-in for the Dianping data-service library (com.dianping.dataservice): a request to a data service.
package com.dianping.dataservice;

public interface Request<T> {
    String url();
}
