/*
 * Contract for sending string data synchronously and returning a Response, either by key or by URL
 * and method.
 */
package com.dianping.argus.util.datauploader;

import com.dianping.argus.model.Response;

public interface IDataReporter {

    public Response reportDataSync(String data, String key);

    public Response reportDataSync(String url, String data, String method);
}
