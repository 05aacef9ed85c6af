/*
 * Declares the device endpoints as an annotation-driven HTTP interface: register a device, sync
 * its info, bind the app to a POI, send a heartbeat with PUT, and unbind from a POI with DELETE.
 * Each method returns an Observable of ApiResponse, which ErrorTransformer.handleResult can turn
 * into an error stream when a response is unsuccessful. Every endpoint sends the shared JSON
 * Content-Type header. Request data goes in a JSON body, except for unbindPoi, which has no body
 * and carries deviceId and appCode as query parameters.
 */
package com.sankuai.ng.component.devicesdk.net.api;

import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.UniqueKey;
import com.sankuai.ng.component.devicesdk.bean.HeartBeatRequestBean;
import com.sankuai.ng.component.devicesdk.bean.HeartBeatResponseBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterAppRequestBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterDeviceRequestBean;
import com.sankuai.ng.component.devicesdk.bean.RegisterDeviceResponseBean;
import com.sankuai.ng.component.devicesdk.bean.ResultResponseBean;
import com.sankuai.ng.component.devicesdk.bean.SyncDeviceInfoRequestBean;
import com.sankuai.ng.component.devicesdk.bean.SyncDeviceInfoResponseBean;
import com.sankuai.ng.retrofit2.http.Body;
import com.sankuai.ng.retrofit2.http.DELETE;
import com.sankuai.ng.retrofit2.http.Headers;
import com.sankuai.ng.retrofit2.http.POST;
import com.sankuai.ng.retrofit2.http.PUT;
import com.sankuai.ng.retrofit2.http.Query;

import io.reactivex.Observable;

@UniqueKey("rmsAPI")
public interface CloudApiService {

    /**
     * The whole header line in "Name: value" form, as the Headers annotation takes it, reused by
     * all five endpoints.
     */
    String CONTENT_TYPE_APPLICATION_JSON = "Content-Type: application/json";

    /**
     * 注册设备
     */
    @Headers(CloudApiService.CONTENT_TYPE_APPLICATION_JSON)
    @POST("/api/v1/devices/register")
    Observable<ApiResponse<RegisterDeviceResponseBean>> registerDevice(@Body RegisterDeviceRequestBean request);

    /**
     * 同步设备信息
     */
    @Headers(CloudApiService.CONTENT_TYPE_APPLICATION_JSON)
    @POST("/api/v1/devices/app/info/sync")
    Observable<ApiResponse<SyncDeviceInfoResponseBean>> syncDeviceInfo(@Body SyncDeviceInfoRequestBean request);

    /**
     * App注册，用于绑定POI
     */
    @Headers(CloudApiService.CONTENT_TYPE_APPLICATION_JSON)
    @POST("/api/v1/devices/app/register")
    Observable<ApiResponse<ResultResponseBean>> bindPoi(@Body RegisterAppRequestBean request);


    /**
     * App 心跳接口
     */
    @Headers(CloudApiService.CONTENT_TYPE_APPLICATION_JSON)
    @PUT("/api/v1/devices/app/heartbeat/active")
    Observable<ApiResponse<HeartBeatResponseBean>> pingAlive(@Body HeartBeatRequestBean request);


    /**
     * App 解绑
     */
    @DELETE("/api/v1/devices/app/unbind/poi")
    @Headers(CONTENT_TYPE_APPLICATION_JSON)
    Observable<ApiResponse<ResultResponseBean>> unbindPoi(@Query("deviceId") int deviceId,
                                                          @Query("appCode") int appCode);
}
