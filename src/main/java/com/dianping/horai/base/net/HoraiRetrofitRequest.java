/*
 * Builds a new Retrofit for the given base URL on every call. Every request passes through the
 * cookie interceptor, and bodies are converted with Gson.
 */
package com.dianping.horai.base.net;

import com.dianping.horai.base.net.interceptor.HoraiRetrofitCookieInterceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class HoraiRetrofitRequest {

  /**
   * Nothing is cached here, so a caller that wants one shared instance must keep it, as the survey
   * singleton does.
   */
  public static Retrofit getRetrofitInstance(String baseUrl) {
    Retrofit.Builder retrofitBuilder =
        new Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory("oknv")
            .addInterceptor(new HoraiRetrofitCookieInterceptor())
            .addConverterFactory(GsonConverterFactory.create());
    return retrofitBuilder.build();
  }
}
