/*
 * Builds one Retrofit instance on first access to this object, using the base address, a cookie
 * interceptor and Gson conversion. The request code creates its service interfaces from this
 * instance.
 */
package com.dianping.horai.tvconnect.network

import com.dianping.horai.base.net.interceptor.HoraiRetrofitCookieInterceptor
import com.dianping.horai.tvconnect.constant.Constants
import com.sankuai.meituan.retrofit2.Retrofit
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory

object HoraiTVConnectionRetrofit {
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Constants.BASE_URL)
        .callFactory("oknv")
        .addInterceptor(HoraiRetrofitCookieInterceptor())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
