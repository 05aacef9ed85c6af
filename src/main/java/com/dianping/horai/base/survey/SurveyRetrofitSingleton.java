/*
 * Lazily builds, and then reuses, the single Retrofit client for the survey service. The client
 * points at the test domain when the app reports debug and at the production domain otherwise.
 */
package com.dianping.horai.base.survey;

import com.dianping.horai.base.net.HoraiRetrofitRequest;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.sankuai.meituan.retrofit2.Retrofit;

/**
 * 问券调研专属的Retrofit单例管理器
 * 支持线上(正式)和线下(测试)域名切换
 */
public class SurveyRetrofitSingleton {

    // 线上(正式)环境域名
    private static final String BASE_URL = "https://survey.example/";

    // 线下(测试)环境域名
    private static final String BASE_URL_DEBUG = "https://survey-test.example/";

    /**
     * Set on the first getRetrofit call. The domain is fixed from then on, so a later change of
     * the debug flag does not switch hosts.
     */
    private static Retrofit retrofit;

    /**
     * 根据当前环境获取对应的BaseUrl
     * @return 当前环境的域名
     */
    private static String getBaseUrl() {
        if (CommonUtilsKt.isDebug()) {
            // 测试环境使用测试域名
            return BASE_URL_DEBUG;
        } else {
            // 正式环境使用正式域名
            return BASE_URL;
        }
    }

    public static Retrofit getRetrofit() {
        // The shared builder is called only while no instance exists. Every later call returns the
        // same object, which carries the cookie interceptor.
        if (retrofit == null) {
            // 根据当前环境动态获取BaseUrl
            String baseUrl = getBaseUrl();
            retrofit = HoraiRetrofitRequest.getRetrofitInstance(baseUrl);
        }
        return retrofit;
    }
}
