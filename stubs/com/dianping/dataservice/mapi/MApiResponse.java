// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): the outcome of an MApi request.
package com.dianping.dataservice.mapi;

import com.dianping.model.SimpleMsg;

public interface MApiResponse {
    /** HTTP status on success (200); a negative network code when the request never got an answer. */
    int statusCode();

    /** The response body as a DPObject, or null on failure. */
    Object result();

    /** What went wrong, or null on success. */
    SimpleMsg message();
}
