// Stand-in for EPassport's common-parameters interceptor: adds the SDK's common parameters to each request as headers
// (the signed-in account's access token, the device's uuid and model, the platform), which the account server reads.
package com.meituan.epassport.base.network.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class EPassportParamsInterceptor implements Interceptor {
    private static final String TAG = "EPassportParams";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, request.method() + " " + request.url());
        Request.Builder builder = request.newBuilder().addHeader("platform", "android").addHeader("deviceModel", Build.MODEL);
        String token = EPassportSdkManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("accessToken", token);
        }
        if (ParamsManager.INSTANCE.getRequiredParams() != null && ParamsManager.INSTANCE.getRequiredParams().getUUID() != null) {
            builder.addHeader("uuid", ParamsManager.INSTANCE.getRequiredParams().getUUID());
        }
        return chain.proceed(builder.build());
    }
}
