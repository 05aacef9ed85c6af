// Stand-in for the Sankuai NG utils' Gzip: gzip compression of AccessOut buffers with java.util.zip.
package com.sankuai.ng.common.utils.util.gzip;

import com.sankuai.ng.common.utils.util.io.AccessOut;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Gzip {
    private Gzip() {
    }

    /** Compresses the content of {@code in} into {@code out}, whose buffer then holds exactly the gzip bytes. */
    public static AccessOut encrypt(AccessOut out, AccessOut in) {
        return encrypt(out, in.getBuf(), 0, in.size());
    }

    public static AccessOut encrypt(AccessOut out, byte[] data, int off, int len) {
        out.setData(compress(data, off, len));
        return out;
    }

    public static AccessOut encrypt2(byte[] data, int off, int len) {
        return new AccessOut(compress(data, off, len));
    }

    /** The uncompressed bytes of gzip data, ready to read; null when they are not gzip data. */
    public static AccessOut decrypt(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return new AccessOut(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] compress(byte[] data, int off, int len) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(64, len / 2));
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data, off, len);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
