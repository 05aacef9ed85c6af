/*
 * Static factories for a RequestBody from a file or a byte array; both reject null content and
 * pass the content type through, null included.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

public final class RequestBodyBuilder {
    private RequestBodyBuilder() {
    }

    /** A body that streams the file's bytes each time it is written. */
    public static RequestBody build(final java.io.File file, final String contentType) {
        if (file == null) {
            throw new NullPointerException("file == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // File.length reads the size at call time and gives 0 for a missing file, so it
                // can differ from what writeTo later streams.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Opens a fresh stream for each write and closes it afterwards, copying in 8 KB
                // chunks, so the body can be written more than once.
                try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                    }
                }
            }
        };
    }

    public static RequestBody build(final byte[] content, final String contentType) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The array is held, not copied, so changes made to it before writing are the
                // bytes that get sent.
                out.write(content);
            }
        };
    }
}
