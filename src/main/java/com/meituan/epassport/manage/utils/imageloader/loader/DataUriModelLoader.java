/*
 * Routes string models to the right Glide stream source: a model starting with the exact
 * 22-character png base64 prefix goes to Base64StreamDataFetcher with only the text after the
 * prefix, and any other string goes to a StreamStringLoader. The prefix match is case-sensitive
 * and png-only, so a jpeg data URI takes the default path.
 */
package com.meituan.epassport.manage.utils.imageloader.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.stream.StreamStringLoader;

import java.io.InputStream;

public class DataUriModelLoader implements StreamModelLoader<String> {

    private static final String PREFIX = "data:image/png;base64,";

    private final ModelLoader<String, InputStream> defaultLoader;

    public DataUriModelLoader(ModelLoader<String, InputStream> defaultLoader) {
        this.defaultLoader = defaultLoader;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // startsWith is called directly on the model, so a null model throws here.
        if (model.startsWith(PREFIX)) {
            return new Base64StreamDataFetcher(model.substring(PREFIX.length()));
        }
        return defaultLoader.getResourceFetcher(model, width, height);
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory genericLoaderFactory) {
            return new DataUriModelLoader(new StreamStringLoader(context));
        }

        @Override
        public void teardown() {

        }
    }
}
