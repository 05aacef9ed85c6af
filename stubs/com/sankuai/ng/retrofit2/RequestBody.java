// Stand-in for the Sankuai NG retrofit fork's RequestBody: the bytes of a request and their content type.
package com.sankuai.ng.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody {
    /** The content type, such as "application/json; charset=UTF-8", or null. */
    public abstract String contentType();

    /** The number of bytes, or -1 when unknown. */
    public long contentLength() {
        return -1;
    }

    public abstract void writeTo(OutputStream out) throws IOException;
}
