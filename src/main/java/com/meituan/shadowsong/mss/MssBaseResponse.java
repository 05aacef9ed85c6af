/*
 * Adapts the retrofit Callback into two hooks. Responses with status 200, 204, 205 or 206 go to
 * onSuccess, and every other status and every transport failure go to onFailed.
 */
package com.meituan.shadowsong.mss;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

public abstract class MssBaseResponse<T> implements Callback<T> {

    private static final int SUCCESS = 200;
    private static final int SUCCESS_NO_CONTENT_204 = 204;
    private static final int SUCCESS_NO_CONTENT_205 = 205;
    private static final int SUCCESS_RANGE_206 = 206;

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {

        if (response.code() == SUCCESS || response.code() == SUCCESS_NO_CONTENT_204
                || response.code() == SUCCESS_NO_CONTENT_205 || response.code() == SUCCESS_RANGE_206) {
            onSuccess(response);
        } else {
            // Any other status becomes an Exception whose message is just the code, so a 404 reply
            // reaches onFailed with the message "404".
            onFailed(new Exception(response.code() + ""));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onFailed(t);
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onFailed(Throwable t);
}
