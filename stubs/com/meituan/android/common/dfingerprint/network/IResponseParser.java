// Stand-in for the fingerprint SDK's answer handler.
package com.meituan.android.common.dfingerprint.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface IResponseParser {
    boolean onResponse(Response response);

    boolean onError(Call call, IOException e);
}
