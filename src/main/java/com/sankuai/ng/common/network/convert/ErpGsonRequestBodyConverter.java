/*
 * Serializes a request object to JSON with the factory's Gson adapter and sends it as a UTF-8 JSON
 * body. It also starts a fresh entry in the HTTP log, recording the thread, the JSON text and how
 * long conversion took.
 */
package com.sankuai.ng.common.network.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.RequestBody;
import com.sankuai.ng.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;

public final class ErpGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public ErpGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The start time feeds the requestConvertCostTime log value.
        final long t0 = System.currentTimeMillis();
        Buffer buffer = new Buffer();
        // The JSON is written as UTF-8 into an in-memory okio Buffer instead of being streamed.
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        try {
            adapter.write(jsonWriter, value);
        } finally {
            jsonWriter.close();
        }
        String requestData = buffer.readUtf8();
        // Clears any earlier log entry so this request starts a new one; the response converters
        // later add to it and save it.
        HttpLogPrinter.clearOldLog();
        HttpLogPrinter.addLog("currentThread : ", Thread.currentThread().getName());
        HttpLogPrinter.addLog("requestData : ", requestData);
        HttpLogPrinter.addLog("requestConvertCostTime : ", System.currentTimeMillis() - t0, "ms");
        // The logged string is encoded back to UTF-8 bytes, so the body matches the text that was
        // logged.
        return RequestBodyBuilder.build(requestData.getBytes(UTF_8), CONTENT_TYPE);
    }
}
