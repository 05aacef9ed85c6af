/*
 * Converts a Retrofit response body into T by streaming it through the adapter Gson gave, logs the
 * parsed result and releases the body in every case.
 */
package com.sankuai.ng.common.network.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.sankuai.ng.common.network.log.HttpLogPrinter;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads a JSON response body with the adapter Gson gave for the service method's type.
 */
public final class ErpGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public ErpGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is decoded as UTF-8 whatever charset the response declares; gson is used only
        // here, so the reader follows its settings.
        JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(value.source(), UTF_8));
        try {
            T result = adapter.read(jsonReader);
            // String.valueOf logs a null result as "null" rather than failing, and the log is
            // saved after each successful parse.
            HttpLogPrinter.addLog("responseData : ", String.valueOf(result));
            HttpLogPrinter.saveLog();
            return result;
        } finally {
            // Runs whether reading succeeds or throws, so a malformed body still gets closed.
            value.close();
        }
    }
}
