/*
 * Stream and serialization helpers: blocking full reads into a byte array, draining a stream into
 * a pooled AccessOut, a count-prefixed string array format on the project's DataInput and
 * DataOutput, and decoding a Base64 gzip payload into an AccessOut. The two readFully overloads
 * share one loop, and writeStringArray writes the layout that readStringArray expects.
 */
package com.sankuai.ng.common.utils.util;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.gzip.Gzip;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.common.utils.util.io.DataInput;
import com.sankuai.ng.common.utils.util.io.DataOutput;
import com.sankuai.ng.commonutils.Base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * IO工具类
 * 
 */
public class IOTool {

    private static final String TAG = "IOTool";

    /**
     * Fills buf from start for read bytes, even when the stream returns fewer bytes per call. If
     * the stream ends or throws first, it logs and returns false. The stream is never closed here.
     */
    public static boolean readFully(InputStream ind, byte[] buf, int start, int read) {
        try {
            while (read > 0) {
                int count = ind.read(buf, start, read);
                if (count == -1) {
                    LogHelper.i(TAG, "readFully size=" + read);
                    return false;
                }
                read -= count;
                start += count;
            }
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, e);
            return false;
        }
    }

    /**
     * 将字节流强制读取完整, 尽量读取整个buf大小的数据
     * 
     * @param ind
     * @param buf
     * @return
     */
    public static boolean readFully(InputStream ind, byte[] buf) {
        return readFully(ind, buf, 0, buf.length);
    }

    /**
     * 从输入流读取全部字节到池中取得的AccessOut
     * 
     * @param in
     * @return
     */
    public static AccessOut readAccessOutInputStream(InputStream in) {
        // The buffer comes from a pool. A read error is logged and ends the loop, returning what
        // was read so far, and in is not closed.
        AccessOut out = AccessOut.getFromPool();
        int length;
        byte[] bytes = new byte[1024];
        try {
            while ((length = in.read(bytes)) > 0) {
                out.write(bytes, 0, length);
            }
            out.flush();
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }

        return out;
    }

    /**
     * 读取字符数组
     * 
     * @param in
     * @return
     * @throws IOException
     */
    public static String[] readStringArray(DataInput in) throws IOException {
        if (in != null) {
            // A count of zero or less, or one not below in.available(), returns null without
            // reading any strings, so a bad count cannot allocate a large array. For example,
            // count 3 with only 2 bytes left gives null.
            int len = in.readInt();
            if (len > 0 && len < in.available()) {
                String value[] = new String[len];
                for (int i = 0; i < len; ++i) {
                    value[i] = in.readUTF();
                }
                return value;
            }
        }
        return null;
    }

    /**
     * 写字符数组
     * 
     * @param out
     * @param value
     * @throws IOException
     */
    public static void writeStringArray(DataOutput out, String value[]) throws IOException {
        // Null and empty arrays are both written as count 0, which readStringArray reads back as
        // null.
        if (value != null && value.length > 0) {
            out.writeInt(value.length);
            for (int i = 0; i < value.length; ++i) {
                out.writeUTF(value[i]);
            }
        } else {
            out.writeInt(0);
        }
    }

    public static AccessOut base64ToInput(String base64) {
        // Only input that begins with this fixed prefix is decoded and passed to Gzip.decrypt. Any
        // other string, null, or a null decode result returns null.
        if (base64 != null && base64.startsWith("H4sIAA")) {
            byte[] bytes = Base64.decode(base64);
            if (bytes != null) {
                return Gzip.decrypt(bytes);
            }
        }
        return null;
    }

}
