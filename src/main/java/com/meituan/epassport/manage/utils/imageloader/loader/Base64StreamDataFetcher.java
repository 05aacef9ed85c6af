package com.meituan.epassport.manage.utils.imageloader.loader;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Gives Glide the bytes of an image carried in the address itself (the Base64 part of a data URI).
 */
public class Base64StreamDataFetcher implements DataFetcher<InputStream> {

    private final String base64;
    private InputStream stream;

    public Base64StreamDataFetcher(String base64) {
        this.base64 = base64;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        stream = new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT));
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                // A byte stream holds nothing to release.
            }
        }
    }

    @Override
    public String getId() {
        return "base64:" + base64.hashCode() + ":" + base64.length();
    }

    @Override
    public void cancel() {
    }
}
