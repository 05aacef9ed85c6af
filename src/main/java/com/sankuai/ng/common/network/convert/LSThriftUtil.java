/*
 * Decodes Thrift compact-protocol bytes into a RestThriftResponse for a given payload class. It
 * keeps one deserializer per thread, and on any decoding failure it logs the error and returns
 * null, so callers must handle a null result.
 */
package com.sankuai.ng.common.network.convert;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.sjst.local.server.http.response.thrift.LSTDeserializer;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TCompactProtocol;

public final class LSThriftUtil {

    /**
     * Each thread lazily creates its own LSTDeserializer, so a single instance is never used by
     * two threads at once.
     */
    private static ThreadLocal<LSTDeserializer> deserializerProvider = new ThreadLocal<LSTDeserializer>() {
        @Override
        protected LSTDeserializer initialValue() {
            return new LSTDeserializer(new TCompactProtocol.Factory());
        }
    };

    private LSThriftUtil() {
    }

    /**
     * Returns null when data cannot be decoded as the given class.
     */
    public static <T extends TBase> RestThriftResponse<T> deserialize(byte[] data, Class<T> tClass) {
        RestThriftResponse<T> value = null;

        try {
            value = deserializerProvider.get().deserialize(data, tClass);
        } catch (Exception e) {
            // Any exception is logged and swallowed here; the null result is returned to the
            // caller.
            LogHelper.e("LSThriftUtil", "thrift反序列化失败", e);
        }
        return value;
    }
}
