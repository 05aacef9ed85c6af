/*
 * Abstract response body whose subclasses supply a content type, a length and an InputStream.
 * string() drains that stream and decodes it with the charset taken from the content type, and
 * close() closes the stream. create() wraps a byte array and returns the same ByteArrayInputStream
 * from every source() call, so its content can be read only once; a second string() on such a body
 * returns an empty string.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseBody implements Closeable {
    public abstract String contentType();

    /** The number of bytes, or -1 when unknown. */
    public abstract long contentLength();

    public abstract InputStream source();

    /**
     * The whole body read as UTF-8 text (or the charset its content type names); a read failure
     * is thrown as UncheckedIOException.
     */
    public String string() {
        InputStream in = source();
        if (in == null) {
            return "";
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            String charset = "UTF-8";
            String type = contentType();
            if (type != null) {
                // The charset is the text after "charset=" up to the next semicolon: "text/plain;
                // charset=GBK; x=y" gives "GBK". An unknown charset name throws
                // UnsupportedEncodingException, which is an IOException and so is rethrown
                // unchecked like a read failure.
                int at = type.toLowerCase(java.util.Locale.ROOT).indexOf("charset=");
                if (at >= 0) {
                    charset = type.substring(at + 8).split(";")[0].trim();
                }
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            try {
                // Runs whether reading succeeded or threw, so the stream is closed in both cases.
                in.close();
            } catch (IOException ignore) {
                // already read
            }
        }
    }

    @Override
    public void close() {
        InputStream in = source();
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing left to release
            }
        }
    }

    /** A body holding the given bytes. */
    public static ResponseBody create(final byte[] content, final String contentType) {
        // One stream is shared by all source() calls; contentLength keeps reporting the array
        // length even after the stream has been drained.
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
