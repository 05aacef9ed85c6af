/*
 * Enum singleton with one Gson converter factory, built from GsonProvider's shared Gson when the
 * enum initializes, so every Retrofit user of it parses JSON the same way.
 */
package com.meituan.epassport.base.network;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

/**
 * Json序列化，反序列化工具类。
 **/
public enum ConvertFactory {
    INSTANCE;

    private Converter.Factory mGsonConvertFactory = GsonConverterFactory.create(GsonProvider.INSTANCE.getGson());

    public Converter.Factory getGsonConvertFactory() {
        return mGsonConvertFactory;
    }
}
