/*
 * Adds session identity to every outgoing request. It puts the stored token and device uuid into a
 * single cookie header and adds an enter-channel header that depends on how the account logged in.
 * Both values are read again on each request, so a login or logout applies to the next call
 * without rebuilding the client.
 */
package com.dianping.horai.base.net.interceptor;

import android.text.TextUtils;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.UUidManager;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class HoraiRetrofitCookieInterceptor implements Interceptor {
  @Override
  public RawResponse intercept(Chain chain) throws IOException {
    String token = HoraiAccountManager.getInstance().getToken();
    String uUid = UUidManager.INSTANCE.getUUid();

    // For example, token "abc" and uuid "u1" give "token=abc;uuid=u1". Token "abc" with an empty
    // uuid gives just "token=abc".
    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(token)) {
      sb.append("token=").append(token);
    }
    if (!TextUtils.isEmpty(uUid)) {
      // The separator goes in only when a token part already exists, so the cookie never starts
      // with ";".
      if (sb.length() > 0) {
        sb.append(";");
      }
      sb.append("uuid=").append(uUid);
    }

    String cookie = sb.toString();
    // When there is neither a token nor a uuid, the request is forwarded untouched, and it gets no
    // enter-channel header either.
    if (TextUtils.isEmpty(cookie)) {
      return chain.proceed(chain.request());
    }

    Request.Builder requestBuilder = chain.request().newBuilder();
    requestBuilder.addHeader("cookie", cookie);

    // The channel is "4" for an RMS login and "2" otherwise.
    if (HoraiAccountManager.getInstance().isRmsLogin()) {
      requestBuilder.addHeader("enter-channel", "4");
    } else {
      requestBuilder.addHeader("enter-channel", "2");
    }

    return chain.proceed(requestBuilder.build());
  }
}
