/*
 * Declares the master POS local server's HTTP endpoints as annotated interface methods. Each
 * method returns an RxJava 1 Observable of ApiResponse. The calls cover reading master POS device
 * info, logging in and out, listing free or waiter tables for a poiId, opening and cancelling a
 * table order, and accepting or rejecting an order. Most calls declare a JSON UTF-8 content type.
 * cancelTable sends its orderId as a query parameter rather than a body.
 */
package com.dianping.horai.nextmodule.connect;

import com.dianping.horai.nextmodule.model.AcceptOrderReq;
import com.dianping.horai.nextmodule.model.AcceptOrderResp;
import com.dianping.horai.nextmodule.model.AreaTableList;
import com.dianping.horai.nextmodule.model.DeviceInfoTO;
import com.dianping.horai.nextmodule.model.OpenTableTradeReq;
import com.dianping.horai.nextmodule.model.RejectOrderReq;
import com.dianping.horai.nextmodule.model.RejectOrderResp;
import com.dianping.horai.nextmodule.model.TableComboTO;
import com.dianping.horai.nextmodule.model.UserTO;
import com.sankuai.ng.common.network.ApiResponse;
import com.sankuai.ng.common.network.UniqueKey;
import com.sankuai.ng.retrofit2.http.Body;
import com.sankuai.ng.retrofit2.http.GET;
import com.sankuai.ng.retrofit2.http.Headers;
import com.sankuai.ng.retrofit2.http.POST;
import com.sankuai.ng.retrofit2.http.Query;

import rx.Observable;

@UniqueKey("lsNgApi")
public interface NgRxConnectionService {

    @GET("/api/v1/pos/master")
    Observable<ApiResponse<DeviceInfoTO>> getMasterPosInfo();

    /**
     * Sends the UserTO as the JSON request body, and the response wraps a Boolean result.
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    @POST("/api/v1/account/login/control")
    Observable<ApiResponse<Boolean>> saveAndUpdateUserInfo(@Body UserTO user);

    /**
     * This is the only POST here without a body or an explicit Content-Type header.
     */
    @POST("/api/v1/account/logout")
    Observable<ApiResponse<Boolean>> logoutFromMasterPos();

    /**
     * 查询可用桌位
     */
    @GET("/api/v1/tables/free")
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    Observable<ApiResponse<AreaTableList>> getFreeTables(@Query("poiId") Integer poiId);

    /**
     * Takes the same poiId query and returns the same AreaTableList type as getFreeTables, but
     * reads from the waiter-tables path.
     */
    @GET("/api/v1/waiter-tables")
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    Observable<ApiResponse<AreaTableList>> getTables(@Query("poiId") Integer poiId);

    /**
     * Posts the OpenTableTradeReq as JSON, and the response wraps the TableComboTO for the opened
     * table.
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    @POST("/api/v1/order-tables/open")
    Observable<ApiResponse<TableComboTO>> openTable(@Body OpenTableTradeReq tradeReq);

    /**
     * 取消预占桌
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    @POST("/api/v1/order-tables/cancel")
    Observable<ApiResponse<Boolean>> cancelTable(@Query("orderId") String orderId);

    /**
     * 接单（预点餐下单制作）
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    @POST("/api/v1/orders/accept")
    Observable<ApiResponse<AcceptOrderResp>> acceptOrder(@Body AcceptOrderReq req);

    /**
     * 拒单（预点餐撤单）
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8"
    })
    @POST("/api/v1/orders/reject")
    Observable<ApiResponse<RejectOrderResp>> rejectOrder(@Body RejectOrderReq req);
}
