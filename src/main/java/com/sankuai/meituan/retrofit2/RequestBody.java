package com.sankuai.meituan.retrofit2;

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
