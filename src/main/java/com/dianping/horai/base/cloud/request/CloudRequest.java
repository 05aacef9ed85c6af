/*
 * Declares the cloud queue HTTP API as a Retrofit-style interface. Each method posts its body
 * object to a relative path and returns an unexecuted Call whose payload is wrapped in
 * BaseResModel. The nested classes are the request bodies. Most of them fill dpShopId from
 * getShopIdStr() in a field initializer, so the shop id sent is the one returned when the body
 * object was constructed. A caller builds a body, passes it to the matching method and then runs
 * the returned Call.
 */
package com.dianping.horai.base.cloud.request;

import androidx.annotation.Keep;

import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.model.BlacklistAddResult;
import com.dianping.horai.base.cloud.model.ConfirmListResult;
import com.dianping.horai.base.cloud.model.ConfirmUpdateResult;
import com.dianping.horai.base.cloud.model.QueryOrdersResult;
import com.dianping.horai.base.cloud.model.QueryPhoneResult;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.model.TableAutoSelectQueryModel;
import com.dianping.horai.base.cloud.model.TableAutoSelectResultModel;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;
import com.dianping.horai.base.cloud.model.TableSelectResultQueryModel;
import com.dianping.horai.base.cloud.model.TableSelectionResultPollingModel;
import com.dianping.horai.base.net.model.BaseResModel;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.List;

import static com.dianping.horai.base.utils.CommonUtilsKt.getShopIdStr;

public interface CloudRequest {

    @POST("cloud/queue/order/create")
    Call<BaseResModel<List<QueueOrderDetailModel>>> createOrder(@Body CreateParams paramItem);

    @POST("cloud/queue/order/update")
    Call<BaseResModel<Object>> updateQueueOrder(@Body UpdateParams paramItem);

    /**
     * Shares its path with searchQueue. Only the body differs: an OrderQuery for paged listing
     * here, a SearchQueueParams holding a search string there.
     */
    @POST("cloud/queue/order/query")
    Call<BaseResModel<QueueOrderListModel>> listRepos(@Body OrderQuery paramItem);

    @POST("cloud/queue/order/query")
    Call<BaseResModel<QueueOrderListModel>> searchQueue(@Body SearchQueueParams paramItem);

    /**
     * Returns a plain list of order details rather than the paged QueueOrderListModel that the
     * query endpoint gives.
     */
    @POST("cloud/queue/order/query/calling")
    Call<BaseResModel<List<QueueOrderDetailModel>>> queryCallingList(@Body QCallingListParams paramItem);

    /**
     * Sends a batch of print records, one QOrderPrintReportInfo per order, inside
     * ReportParams.orderReportList.
     */
    @POST("cloud/queue/order/report")
    Call<BaseResModel<Object>> reportOrderPrintInfo(@Body ReportParams paramItem);

    /**
     * Body for reportOrderPrintInfo. dpShopId is filled when the object is constructed, but
     * orderReportList stays null until the caller sets it.
     */
    @Keep
    static class ReportParams {
        public String dpShopId=getShopIdStr();
        public List<QOrderPrintReportInfo> orderReportList;
    }

    /**
     * One entry of ReportParams.orderReportList, tied to its order by orderViewId.
     */
    @Keep
    static class QOrderPrintReportInfo {
        public String orderViewId;
        public int peopleCount;
        public long totalTime;
        public int printStatus;
        public long printTime;
        public int printErrorCode;//出错情况统计 0 没有出错 1视觉获取到了 已叫号 2其他
        public String orderRemark;
        public int reserve;
        public long printNoteTime;//排队号打印时间
    }

    /**
     * Body for queryCallingList. tableType starts at 0 and is sent as 0 unless the caller changes
     * it.
     */
    @Keep
    static class QCallingListParams {
        public String dpShopId=getShopIdStr();
        public int tableType=0;
    }

    @POST("cloud/queue/order/clear")
    Call<BaseResModel<Object>> clearQueue(@Body ClearParams paramItem);

    /**
     * Body for listRepos. The no-argument constructor keeps pageSize at
     * QCloudOrderStore.PAGE_SIZE, with page 0 and queryHistory false. The four-argument
     * constructor replaces tableType, pageSize, page and queryHistory.
     */
    class OrderQuery {
        public String dpShopId=getShopIdStr();
        public int tableType;
        public int pageSize=QCloudOrderStore.PAGE_SIZE;
        public int page;
        public boolean queryHistory;

        public OrderQuery(){}

        public OrderQuery(int tableType,int pageSize,int page, boolean queryHistory){
            this.tableType=tableType;
            this.pageSize=pageSize;
            this.page=page;
            this.queryHistory = queryHistory;
        }
    }

    /**
     * Body for reportPreOrder. Unlike most bodies here, neither shop id has a default, so mtShopId
     * and dpShopId stay null until the caller sets them.
     */
    @Keep
    static class SassTableRequestResultUploadParams {
        //8010 点外卖下单、8020 取消、8030 选座
        public static final int OPERATE_CODE_ORDER_MAKE = 8010;
        public static final int OPERATE_CODE_CANCEL_ORDER = 8020;
        public static final int OPERATE_CODE_SELECT_TABLE = 8030;
        public static final int OPERATE_CODE_SELECT_BEFORE_MAKE_ORDER = 8040;
        public String mtShopId;
        public String dpShopId;
        /**
         * Sent as given. The OPERATE_CODE_* constants above are the values this class defines for
         * it.
         */
        public int operateCode;
        public String orderViewId;
        public String posOrderId;
        /**
         * A list, unlike the single posOrderId, so several ids can travel in one report.
         */
        public List<String> preOrderId;
        public String tableId;
        public String tableName;
        public String tableCode;
        public long operateTime;
    }

    /**
     * Body for createOrder. The endpoint answers with a list of order details rather than a single
     * one.
     */
    @Keep
    static class CreateParams {
        public String dpShopId=getShopIdStr();
        public int tableType;
        public int peopleCount;
        public String phone;
        public String orderRemark;

        public CreateParams(int tableType, int peopleCount, String phone, String orderRemark) {
            this.tableType = tableType;
            this.peopleCount = peopleCount;
            this.phone = phone;
            this.orderRemark = orderRemark;
        }
    }

    /**
     * Body for clearQueue. Apart from SassTableRequestResultUploadParams, this is the only body
     * whose dpShopId has no default, so it is null unless set.
     */
    @Keep
    static class ClearParams {
        public String dpShopId;
    }

    /**
     * Body for updateQueueOrder. It carries the new status, call count and revoke flag for the one
     * order named by orderViewId.
     */
    @Keep
    static class UpdateParams {
        public String dpShopId=getShopIdStr();
        public String orderViewId;
        public int status;
        public int callNoCount;
        public boolean revoke;

        public UpdateParams(String orderViewId, int status, int callNoCount, boolean revoke) {
            this.orderViewId = orderViewId;
            this.status = status;
            this.callNoCount = callNoCount;
            this.revoke = revoke;
        }
    }

    /**
     * Body for searchQueue. queryStr is sent as given, together with the shop id.
     */
    class SearchQueueParams {
        public String dpShopId=getShopIdStr();
        public String queryStr;
        public SearchQueueParams(String queryStr){
            this.queryStr=queryStr;
        }
    }

    @Keep
    static class ConfirmUpdateParams {
        public String dpShopId=getShopIdStr();
        public String orderViewId;
        public int accept;

        public ConfirmUpdateParams(String orderViewId, int accept) {
            this.orderViewId = orderViewId;
            this.accept = accept;
        }
    }

    /**
     * Body for queryConfirmList. Unlike OrderQuery it has no default pageSize, so page and
     * pageSize both come from the constructor.
     */
    @Keep
    static class ConfirmQueryParams{
        public String dpShopId = getShopIdStr();
        public String queryStr;
        public int page;
        public int pageSize;

        public ConfirmQueryParams(String queryStr, int page, int pageSize) {
            this.queryStr = queryStr;
            this.page = page;
            this.pageSize = pageSize;
        }
    }

    @POST("cloud/queue/confirm/update")
    Call<BaseResModel<ConfirmUpdateResult>> updateConfirm(@Body ConfirmUpdateParams paramItem);

    @POST("cloud/queue/confirm/query")
    Call<BaseResModel<List<ConfirmListResult.ConfirmItem>>> queryConfirmList(@Body ConfirmQueryParams paramItem);

    @POST("cloud/queue/phone/queryOrders")
    Call<BaseResModel<QueryOrdersResult>> queryOrders(@Body QueryOrdersParams paramItem);

    @Keep
    static class QueryOrdersParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;
        public int startDays;

        /**
         * The days argument is stored in startDays.
         */
        public QueryOrdersParams(String orderViewId, int days) {
            this.orderViewId = orderViewId;
            startDays = days;
        }
    }

    @POST("cloud/queue/phone/limit/add")
    Call<BaseResModel<BlacklistAddResult>> addToBlacklist(@Body BlacklistAddParams paramItem);

    @Keep
    static class BlacklistAddParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;
        public boolean pass;//是否通过叫号

        public BlacklistAddParams(String orderViewId, boolean pass) {
            this.orderViewId = orderViewId;
            this.pass = pass;
        }
    }

    @POST("cloud/queue/order/query/single")
    Call<BaseResModel<QueryPhoneResult>> queryPhone(@Body QueryPhoneParams paramItem);

    @Keep
    static class QueryPhoneParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;

        public QueryPhoneParams(String orderViewId) {
            this.orderViewId = orderViewId;
        }
    }

    @POST("cloud/queue/preorder/rms/report")
    Call<BaseResModel<Boolean>> reportPreOrder(@Body SassTableRequestResultUploadParams request);

    @POST("cloud/queue/table/query")
    Call<BaseResModel<List<TableQueryResultModel.TableStatusGroup>>> queryTableStatus(@Body TableQueryParams request);

    /**
     * Body for queryTableStatus. status and peopleCount are boxed Integers so they can be left
     * null, which an int field cannot be.
     */
    @Keep
    static class TableQueryParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;
        public Integer status;
        public Integer peopleCount;
        public String queueNO;

        public TableQueryParams(String orderViewId, Integer status, Integer peopleCount, String queueNO) {
            this.orderViewId = orderViewId;
            this.status = status;
            this.peopleCount = peopleCount;
            this.queueNO = queueNO;
        }
    }

    @POST("cloud/queue/table/select")
    Call<BaseResModel<TableSelectionResultPollingModel>> submitTableSelection(@Body TableSelectionParams request);

    @Keep
    static class TableSelectionParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;
        public String tableId;
        public String tableCode;
        public String queueNo;
        public int peopleCount;

        public TableSelectionParams(String orderViewId, String tableId, String tableCode, String queueNo, int peopleCount) {
            this.orderViewId = orderViewId;
            this.tableId = tableId;
            this.tableCode = tableCode;
            this.queueNo = queueNo;
            this.peopleCount = peopleCount;
        }
    }

    @POST("cloud/queue/table/querySelectResult")
    Call<BaseResModel<TableSelectResultQueryModel>> queryTableSelectResult(@Body TableSelectResultQueryParams request);

    @Keep
    static class TableSelectResultQueryParams {
        public String dpShopId = getShopIdStr();
        public String orderViewId;

        public TableSelectResultQueryParams(String orderViewId) {
            this.orderViewId = orderViewId;
        }
    }

    @POST("cloud/queue/config/tableSelect/update")
    Call<BaseResModel<Object>> updateTableSelectConfig(@Body TableSelectConfigUpdateParams request);

    /**
     * Body for updateTableSelectConfig. All three flags are sent together, so each call sets open,
     * autoPrint and autoSelect at once.
     */
    @Keep
    static class TableSelectConfigUpdateParams {
        public String dpShopId = getShopIdStr();
        public boolean open;
        public boolean autoPrint;
        public boolean autoSelect;

        public TableSelectConfigUpdateParams(boolean open, boolean autoPrint, boolean autoSelect) {
            this.open = open;
            this.autoPrint = autoPrint;
            this.autoSelect = autoSelect;
        }
    }

    /**
     * Takes a model class directly as its body instead of one of the nested parameter classes, so
     * none of the dpShopId defaults in this interface apply to it.
     */
    @POST("/cloud/queue/table/autoSelect")
    Call<BaseResModel<TableAutoSelectResultModel>> queryTableAutoSelectResult(
        @Body TableAutoSelectQueryModel model
    );
}
