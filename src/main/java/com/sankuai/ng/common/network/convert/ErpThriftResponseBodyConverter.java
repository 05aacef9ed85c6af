/*
 * Reads a Thrift compact-encoded response body and returns the decoded RestThriftResponse
 * unchanged. It reads the whole body into memory, checks it against Content-Length, and
 * deserializes it through LSThriftUtil. It then adds the result to the HTTP log entry the request
 * converter opened and saves it. Any exception during decoding yields null.
 */
package com.sankuai.ng.common.network.convert;

import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.ResponseBody;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;

import java.io.IOException;
import java.util.Arrays;

import okio.BufferedSource;
import okio.Okio;

import org.apache.thrift.TBase;

/**
 * Thrift 对象 和 RestThriftResponse 对象转换类
 */
public final class ErpThriftResponseBodyConverter<T extends TBase> implements Converter<ResponseBody, RestThriftResponse<T>> {
    /**
     * The payload class the response is decoded with.
     */
    private Class<T> tClass;

    public ErpThriftResponseBodyConverter(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public RestThriftResponse<T> convert(ResponseBody value) throws IOException {
        // The whole body is buffered, since the deserializer needs a complete byte array.
        BufferedSource bufferedSource = Okio.buffer(Okio.source(value.source()));
        byte[] responseByteString = bufferedSource.readByteArray();
        long contentLength = value.contentLength();
        // This check is skipped when the length is unknown (-1); a mismatch throws before the try,
        // so the caller sees an IOException rather than null.
        if (contentLength != -1 && contentLength != responseByteString.length) {
            throw new IOException("Content-Length (" + contentLength + ") and stream length ("
                            + responseByteString.length + ") disagree");
        }
        try {
            if (HttpLogPrinter.isDebug()) {
                HttpLogPrinter.addLog("responseByteString : ", Arrays.toString(responseByteString));
            }
            long t0 = System.currentTimeMillis();
            // LSThriftUtil returns null on failure; the toString call below then throws, and the
            // catch turns that into a null result.
            RestThriftResponse<T> restThriftResponse = LSThriftUtil.deserialize(responseByteString, tClass);
            HttpLogPrinter.addLog("responseConvertCostTime : ", System.currentTimeMillis() - t0, "ms");
            HttpLogPrinter.addLog("responseData : ", restThriftResponse.toString());
            HttpLogPrinter.saveLog();
            return restThriftResponse;
        } catch (Exception e) {
            return null;
        } finally {
            // The source and the buffer are closed whether decoding succeeds or fails.
            if (value.source() != null) {
                value.source().close();
            }
            bufferedSource.close();
        }
    }
}
