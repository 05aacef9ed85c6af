// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): a request to an MApi (.oqw) endpoint.
package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

public interface MApiRequest<T> extends Request<T> {
    /** "GET" or "POST". */
    String method();

    /** The form body of a POST (null for GET). */
    InputStream input();

    /** Form fields as name, value, name, value... (empty for GET). */
    List<String> params();

    /** Turns the response's DPObject into the model, or null for a request without one. */
    DecodingFactory<T> decoder();

    CacheType defaultCacheType();
}
