/*
 * Serializes a Thrift request struct to compact-protocol bytes and sends them as an
 * application/x-thrift body. Like the JSON request converter, it opens a new log entry with the
 * thread, the struct's text form, the conversion time and, in debug mode, the raw bytes.
 */
package com.sankuai.ng.common.network.convert;

import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.MediaType;
import com.sankuai.ng.retrofit2.RequestBody;
import com.sankuai.ng.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;

/**
 * Thrift对象转换成Body内容的转换类，这里使用TCompactProtocol的压缩协议来进行序列化
 */
public final class ErpThriftRequestBodyConverter<T extends TBase> implements Converter<T, RequestBody> {
    /**
     * The media type is parsed once; its string form is passed as the content type of every body.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-thrift;charset=utf-8");

    /**
     * TSerializer instances are not shared between threads; each thread lazily gets its own, using
     * the same compact protocol that LSThriftUtil uses to read responses.
     */
    private static ThreadLocal<TSerializer> serializerProvider = new ThreadLocal<TSerializer>() {
        @Override
        protected TSerializer initialValue() {
            return new TSerializer(new TCompactProtocol.Factory());
        }
    };

    @Override
    public RequestBody convert(T value) throws IOException {
        try {
            // Starts a new log entry, which the response converter later adds to and saves.
            HttpLogPrinter.clearOldLog();
            HttpLogPrinter.addLog("currentThread : ", Thread.currentThread().getName());
            // Calls toString on the value; a null value throws NullPointerException here, and that
            // is not caught, because only TException is handled below.
            HttpLogPrinter.addLog("requestData : ", value.toString());
            long t0 = System.currentTimeMillis();
            // Uses the serializer belonging to the calling thread.
            byte[] requestByteString = serializerProvider.get().serialize(value);
            HttpLogPrinter.addLog("requestConvertCostTime : ", System.currentTimeMillis() - t0, "ms");
            if (HttpLogPrinter.isDebug()) {
                HttpLogPrinter.addLog("requestByteString : ", Arrays.toString(requestByteString));
            }

            return RequestBodyBuilder.build(requestByteString, MEDIA_TYPE.toString());
        } catch (TException e) {
            HttpLogPrinter.addLog("ErpThriftRequestBodyConverter::convert error", StringUtils.getStackTraceString(e));
            return RequestBodyBuilder.build("".getBytes(), MEDIA_TYPE.toString());
        }
    }
}
