package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

/**
 * The service worker's requests: a resource, a config or a bundle by URL, and the bundle query.
 */
interface Api {
    @GET
    Call<ResponseBody> load(@Url String url);

    @POST
    Call<NetResult.OffBundleResult> getOffBundles(@Url String url, @Body JSONObject data);
}
