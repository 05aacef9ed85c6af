/*
 * Reads a Thrift compact-encoded response body and turns it into an ApiResponse. It reads the
 * whole body into memory, checks the length, and deserializes it through LSThriftUtil into a
 * RestThriftResponse. The payload becomes the ApiResponse data, and the status code and message
 * become its error fields. Each step is added to the HTTP log entry that the request converter
 * opened, and that entry is saved. Any failure after the length check returns null instead of
 * throwing.
 */
package com.sankuai.ng.common.network.convert;

import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.ResponseBody;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;
import com.sankuai.sjst.local.server.http.response.thrift.Status;

import java.io.IOException;
import java.util.Arrays;

import okio.BufferedSource;
import okio.Okio;

import org.apache.thrift.TBase;

/**
 * Thrift 对象 和 ApiResponse 对象转换类
 */
public final class ErpThriftApiResponseBodyConverter<T extends TBase> implements Converter<ResponseBody, ApiResponse<T>> {
    /**
     * The payload struct class, taken from the first type argument of the declared return type.
     */
    private Class<T> tClass;

    public ErpThriftApiResponseBodyConverter(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public ApiResponse<T> convert(ResponseBody value) throws IOException {
        // The whole body is read into a byte array, since the deserializer works on a complete
        // buffer.
        BufferedSource bufferedSource = Okio.buffer(Okio.source(value.source()));
        byte[] responseByteString = bufferedSource.readByteArray();
        long contentLength = value.contentLength();
        // A Content-Length of -1 means the length is unknown, so the check is skipped; a mismatch
        // is thrown before the try, so it reaches the caller instead of becoming null.
        if (contentLength != -1 && contentLength != responseByteString.length) {
            throw new IOException("Content-Length (" + contentLength + ") and stream length ("
                    + responseByteString.length + ") disagree");
        }

        try {
            // The full byte dump is logged only in debug mode.
            if (HttpLogPrinter.isDebug()) {
                HttpLogPrinter.addLog("responseByteString : " + Arrays.toString(responseByteString));
            }
            long t0 = System.currentTimeMillis();
            // LSThriftUtil returns null on failure; the getData call on the next line then throws,
            // that exception is caught below, and the caller gets null.
            RestThriftResponse<T> restThriftResponse = LSThriftUtil.deserialize(responseByteString, tClass);
            HttpLogPrinter.addLog("responseConvertCostTime : ", System.currentTimeMillis() - t0, "ms");

            ApiResponse<T> apiResponse = new ApiResponse<>();
            apiResponse.setData(restThriftResponse.getData());
            // The status code and message are copied into the ApiResponse's error code and
            // message.
            Status status = restThriftResponse.getStatus();
            apiResponse.setErrorCode(status.code);
            apiResponse.setErrorMessage(status.message);
            HttpLogPrinter.addLog("responseData : ", apiResponse.toString());
            // Saves the log entry that the request converter started with clearOldLog.
            HttpLogPrinter.saveLog();
            return apiResponse;
        } catch (Exception e) {
            HttpLogPrinter.addLog("responseConvertError : " + e);
            HttpLogPrinter.saveLog();
            return null;
        } finally {
            // Both the body source and the wrapping buffer are closed on every path through the
            // try.
            if (value.source() != null) {
                value.source().close();
            }
            bufferedSource.close();
        }
    }
}
