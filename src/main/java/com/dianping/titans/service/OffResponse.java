package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

/**
 * What ServiceWorker answers for a resource: the stream to serve (from the cache or the network) with
 * its status, type and headers.
 */
public final class OffResponse {
    public String mime;
    public String encoding;
    public int err;
    public String errMsg;
    public Map<String, String> headers;
    public InputStream data;
    public long size;
    public String scope;
}
