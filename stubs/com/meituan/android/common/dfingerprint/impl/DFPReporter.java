// Stand-in for the fingerprint SDK's uploader: sends nothing; the parser is told the report could not be sent.
package com.meituan.android.common.dfingerprint.impl;

import android.util.Log;

import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.dfingerprint.network.IResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class DFPReporter {
    private final List<Interceptor> interceptors;
    private final IResponseParser parser;

    private DFPReporter(Builder builder) {
        this.interceptors = builder.interceptors;
        this.parser = builder.parser;
    }

    /** Logs the report and sends nothing; returns false (not sent). */
    public boolean report(String body, ContentType type) {
        Log.i("DFPReporter", "not sent (" + type.value + ", " + (body == null ? 0 : body.length()) + " chars)");
        if (parser != null) {
            parser.onError(null, new IOException("fingerprint server not available"));
        }
        return false;
    }

    public static class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private IResponseParser parser;

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public Builder addResponseParser(IResponseParser parser) {
            this.parser = parser;
            return this;
        }

        public DFPReporter build() {
            return new DFPReporter(this);
        }
    }
}
