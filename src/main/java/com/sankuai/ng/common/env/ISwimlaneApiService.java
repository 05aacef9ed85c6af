/*
 * Declares the swimlane endpoint: GET /get_domain with a platform query, returning a
 * SwimlaneResult, under the "swimlaneApi" key.
 */
package com.sankuai.ng.common.env;

import com.sankuai.ng.common.env.bean.SwimlaneResult;
import com.sankuai.ng.common.network.UniqueKey;
import com.sankuai.ng.retrofit2.Call;
import com.sankuai.ng.retrofit2.http.GET;
import com.sankuai.ng.retrofit2.http.Query;

@UniqueKey(value = "swimlaneApi")
public interface ISwimlaneApiService {

    @GET("/get_domain")
    Call<SwimlaneResult> getEnv(@Query("platform") String platform);
}
