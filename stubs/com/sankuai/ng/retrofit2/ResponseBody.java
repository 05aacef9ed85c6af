// Stand-in for the Sankuai NG retrofit fork's ResponseBody: the body of a response as a stream.
package com.sankuai.ng.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseBody implements Closeable {
    public abstract String contentType();

    /** The number of bytes, or -1 when unknown. */
    public abstract long contentLength();

    public abstract InputStream source();

    @Override
    public void close() throws IOException {
        InputStream in = source();
        if (in != null) {
            in.close();
        }
    }

    /** A body holding the given bytes. */
    public static ResponseBody create(final byte[] content, final String contentType) {
        final InputStream in = new ByteArrayInputStream(content);
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public InputStream source() {
                return in;
            }
        };
    }
}
