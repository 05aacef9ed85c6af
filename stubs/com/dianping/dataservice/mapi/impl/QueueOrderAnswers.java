// Stand-in for the queue server (see QueueServerStore): the shop's orders, their sync, statistics, clock and devices,
// answered from QueueOrderStore. The order lists are the app's JSON (QueueUtil.covertQueueInfoToJson, or the pending
// fields of QueueDataService.getSyncQueueInfo); each accepted order is acknowledged with status 1. A device whose
// session is gone gets the codes SyncManager handles: 4001 another device took the shop, 4003 the account was signed
// out, 4004 the shop's queue was closed.
package com.dianping.dataservice.mapi.impl;

import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.horai.base.mapimodel.OQWGenerateQrcodeResponse;
import com.dianping.horai.base.mapimodel.OQWHeartbeatDetail;
import com.dianping.horai.base.mapimodel.OQWHeartbeatResponse;
import com.dianping.horai.base.mapimodel.OQWIncrSyncOrderStatus;
import com.dianping.horai.base.mapimodel.OQWIncrSyncResponse;
import com.dianping.horai.base.mapimodel.OQWOnlineQueueOrder;
import com.dianping.horai.base.mapimodel.OQWPreGenShortUrlResponse;
import com.dianping.horai.base.mapimodel.OQWPushOrderResponse;
import com.dianping.horai.base.mapimodel.OQWQrcode;
import com.dianping.horai.base.mapimodel.OQWQrcodeResponse;
import com.dianping.horai.base.mapimodel.OQWQueueOrder;
import com.dianping.horai.base.mapimodel.OQWQueueOrderResponse;
import com.dianping.horai.base.mapimodel.OQWQueueStatisticsDetail;
import com.dianping.horai.base.mapimodel.OQWQueueStatisticsResponse;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.OQWShortUrl;
import com.dianping.horai.base.mapimodel.OQWSysTimeResponse;
import com.dianping.horai.base.mapimodel.OQWUpdateOrderResult;
import com.dianping.horai.base.mapimodel.OQWUpdateQueueOrderResponse;
import com.dianping.horai.base.mapimodel.SyncQueueOrderResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QueueOrderAnswers {
    private static final String TAG = "QueueOrderAnswers";
    /** A request whose parameters the server can't take (missing, malformed or unknown order). */
    static final int BAD_REQUEST = 3000;
    private static final String QR_URL = "https://h5.queue.example/app/menuorder-queue-h5/queue.html?dpShopId=%d&qrcode=%s";
    private static final String SHORT_URL = "https://h5.queue.example/q/%s";

    private QueueOrderAnswers() {
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        QueueOrderStore.ShopOrders orders = QueueOrderStore.of(shop);
        switch (api) {
            case "getsystime.oqw": {
                OQWSysTimeResponse response = new OQWSysTimeResponse();
                response.statusCode = QueueServerStore.OK;
                response.sysTimestamp = System.currentTimeMillis();
                return response.toDPObject();
            }
            // sendqueueorder and syncqueueorder have no caller in the app; they are taken as pushes of an order list.
            case "pushqueueorder.oqw":
            case "sendqueueorder.oqw":
            case "syncqueueorder.oqw": {
                OQWPushOrderResponse response = new OQWPushOrderResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                List<OQWIncrSyncOrderStatus> accepted = new ArrayList<>();
                response.statusCode = take(orders, shop, params.get("orderlist"), accepted) ? QueueServerStore.OK : BAD_REQUEST;
                response.syncOrderStatus = accepted.toArray(new OQWIncrSyncOrderStatus[0]);
                return response.toDPObject();
            }
            case "updatequeueorder.oqw": {
                OQWUpdateQueueOrderResponse response = new OQWUpdateQueueOrderResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                List<OQWIncrSyncOrderStatus> accepted = new ArrayList<>();
                if (!take(orders, shop, params.get("orderchangelist"), accepted) || !takeIndex(orders, params.get("queueindex"))) {
                    return error(response, "订单参数错误");
                }
                OQWUpdateOrderResult result = new OQWUpdateOrderResult();
                result.opTime = number(params.get("optime"), System.currentTimeMillis());
                // All sent changes are kept: the device may mark its changes up to opTime as synced.
                result.statusChangeResult = accepted.size() == count(params.get("orderchangelist")) ? 1 : 0;
                result.queueIndexSyncStatus = params.containsKey("queueindex") ? 1 : 0;
                response.statusCode = QueueServerStore.OK;
                response.updateOrderResult = result;
                return response.toDPObject();
            }
            case "incrsyncqueueorder.oqw":
                return incrSync(shop, orders, params, headers);
            case "queueorderheartbeat.oqw": {
                OQWHeartbeatResponse response = new OQWHeartbeatResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                // Zero rates: the device keeps the heartbeat and sync rates of its shop config.
                response.statusCode = QueueServerStore.OK;
                response.heartBeatDetail = new OQWHeartbeatDetail();
                return response.toDPObject();
            }
            case "getqueueorders.oqw": {
                OQWQueueOrderResponse response = new OQWQueueOrderResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                List<DPObject> content = new ArrayList<>();
                synchronized (orders) {
                    for (OQWQueueOrder order : orders.orders.values()) {
                        if (!orders.cleared.contains(order.orderViewId)) {
                            content.add(order.toDPObject());
                        }
                    }
                }
                response.statusCode = QueueServerStore.OK;
                // The app reads Content even when the queue is empty: an empty array, not a missing one.
                return response.toDPObject().edit().putArray("Content", content.toArray(new DPObject[0])).generate();
            }
            case "clearqueueorder.oqw": {
                OQWResponse response = new OQWResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                // A reset ends the shop's queue; remote orders no device has taken yet still wait.
                synchronized (orders) {
                    for (String id : orders.orders.keySet()) {
                        if (!orders.remote.contains(id)) {
                            orders.cleared.add(id);
                        }
                    }
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "orderstatuschange.oqw": {
                // No caller in the app: one order's status (orderviewid, status), as the device would set it.
                OQWResponse response = new OQWResponse();
                if (refused(shop, orders, headers, response)) {
                    return response.toDPObject();
                }
                synchronized (orders) {
                    OQWQueueOrder order = orders.orders.get(params.get("orderviewid"));
                    int status = (int) number(params.get("status"), -1);
                    if (order == null || status < 1 || status > 8) {
                        return error(response, "订单不存在或状态错误");
                    }
                    order.status = status;
                    order.updateTime = System.currentTimeMillis();
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "pregenerateqrcode.oqw": {
                // A batch of new codes; the ticket prints one per order.
                OQWGenerateQrcodeResponse response = new OQWGenerateQrcodeResponse();
                response.qrCode = new OQWQrcode[10];
                synchronized (orders) {
                    for (int i = 0; i < response.qrCode.length; i++) {
                        OQWQrcode code = new OQWQrcode();
                        code.uuid = QueueOrderStore.newOrderViewId(shop.shopId);
                        code.url = String.format(Locale.ROOT, QR_URL, shop.shopId, code.uuid);
                        orders.qrCodes.put(code.uuid, code.url);
                        response.qrCode[i] = code;
                    }
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "getqrcode.oqw": {
                // No caller in the app: the code of one order (orderviewid), made when it has none.
                OQWQrcodeResponse response = new OQWQrcodeResponse();
                synchronized (orders) {
                    OQWQueueOrder order = orders.orders.get(params.get("orderviewid"));
                    if (order == null) {
                        return error(response, "订单不存在");
                    }
                    if (order.qrCodeUrl == null || order.qrCodeUrl.isEmpty()) {
                        order.qrCodeUuid = QueueOrderStore.newOrderViewId(shop.shopId);
                        order.qrCodeUrl = String.format(Locale.ROOT, QR_URL, shop.shopId, order.qrCodeUuid);
                        orders.qrCodes.put(order.qrCodeUuid, order.qrCodeUrl);
                    }
                    response.qrCodeUrl = order.qrCodeUrl;
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "pregenshorturl.oqw": {
                // No caller in the app: order ids handed out ahead (count of them), each with the short link a ticket prints.
                int count = (int) Math.min(50, Math.max(1, number(params.get("count"), 10)));
                OQWPreGenShortUrlResponse response = new OQWPreGenShortUrlResponse();
                response.shortUrlList = new OQWShortUrl[count];
                for (int i = 0; i < count; i++) {
                    OQWShortUrl url = new OQWShortUrl();
                    url.viewId = QueueOrderStore.newOrderViewId(shop.shopId);
                    url.url = String.format(Locale.ROOT, SHORT_URL, url.viewId);
                    response.shortUrlList[i] = url;
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "queuestatisticaldata.oqw":
                return QueueStatistics.slip(shop, orders, params);
            case "getqueuestatistics.oqw": {
                OQWQueueStatisticsResponse response = new OQWQueueStatisticsResponse();
                response.content = QueueStatistics.today(shop, orders);
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "queuedatareport.oqw": {
                // A device's report of how long an order took to reach the server: logged, as a report service would.
                OQWResponse response = new OQWResponse();
                String id = params.get("orderviewid");
                if (id == null || id.isEmpty() || params.get("reportstatus") == null) {
                    return error(response, "上报参数错误");
                }
                Log.i(TAG, "report for order " + id + ": status " + params.get("reportstatus") + " " + params.get("reportcontent"));
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "queuedeviceinfo.oqw": {
                OQWResponse response = new OQWResponse();
                synchronized (orders) {
                    orders.devices.put(String.valueOf(QueueServerStore.header(headers, "pragma-uuid")), new HashMap<>(params));
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            case "notifypromotion.oqw": {
                OQWResponse response = new OQWResponse();
                try {
                    JSONArray promotions = new JSONArray(String.valueOf(params.get("promotions")));
                    synchronized (orders) {
                        for (int i = 0; i < promotions.length(); i++) {
                            JSONObject item = promotions.getJSONObject(i);
                            JSONArray ids = item.getJSONArray("promotionIds");
                            for (int j = 0; j < ids.length(); j++) {
                                orders.promotions.computeIfAbsent(item.getString("orderViewId"), k -> new LinkedHashSet<>()).add(ids.getString(j));
                            }
                        }
                    }
                } catch (JSONException e) {
                    return error(response, "活动参数错误");
                }
                response.statusCode = QueueServerStore.OK;
                return response.toDPObject();
            }
            default:
                return null;
        }
    }

    /** incrsyncqueueorder: keeps the sent orders and answers what changed for the device, with the remote orders. */
    private static DPObject incrSync(QueueServerStore.Shop shop, QueueOrderStore.ShopOrders orders, Map<String, String> params, List<NameValuePair> headers) {
        OQWIncrSyncResponse response = new OQWIncrSyncResponse();
        response.sysTimestamp = System.currentTimeMillis();
        if (refused(shop, orders, headers, response)) {
            return response.toDPObject();
        }
        List<OQWIncrSyncOrderStatus> accepted = new ArrayList<>();
        if (!take(orders, shop, params.get("orderlist"), accepted) || !takeIndex(orders, params.get("queueindex"))) {
            return error(response, "订单参数错误");
        }
        SyncQueueOrderResult result = new SyncQueueOrderResult();
        result.opTime = number(params.get("optime"), response.sysTimestamp);
        result.incrSyncOrderStatus = accepted.toArray(new OQWIncrSyncOrderStatus[0]);
        // Only the heartbeat's sync (the one with the queue index) reads the index result and the remote orders.
        if (params.containsKey("queueindex")) {
            result.queueIndexSyncStatus = 1;
            List<OQWOnlineQueueOrder> online = new ArrayList<>();
            synchronized (orders) {
                for (String id : orders.remote) {
                    OQWOnlineQueueOrder order = new OQWOnlineQueueOrder();
                    order.command = 1;
                    order.oQWQueueOrder = orders.orders.get(id);
                    online.add(order);
                }
            }
            result.onlineQueueOrder = online.toArray(new OQWOnlineQueueOrder[0]);
        }
        response.statusCode = QueueServerStore.OK;
        response.syncQueueOrderResult = result;
        return response.toDPObject();
    }

    /**
     * Whether the device's session is gone; if so the response carries the code and message. The device is the
     * pragma-uuid header: another device's later login (Shop.device) takes the shop from it.
     */
    private static boolean refused(QueueServerStore.Shop shop, QueueOrderStore.ShopOrders orders, List<NameValuePair> headers, OQWResponse response) {
        String token = QueueServerStore.header(headers, "pragma-token");
        String device = QueueServerStore.header(headers, "pragma-uuid");
        synchronized (orders) {
            if (orders.revoked.contains(token)) {
                response.statusCode = 4003;
                response.errorDescription = "账号已退出登录";
            } else if (!shop.open) {
                response.statusCode = 4004;
                response.errorDescription = orders.closedMessage == null ? "该门店排队业务已关闭" : orders.closedMessage;
            } else if (shop.device != null && !shop.device.isEmpty() && device != null && !device.isEmpty() && !device.equals(shop.device)) {
                response.statusCode = 4001;
                response.errorDescription = "该账号已经在其他设备上登录";
            } else {
                orders.tokens.add(token);
                return false;
            }
        }
        Log.i(TAG, "shop " + shop.shopId + " refuses device " + device + ": " + response.statusCode);
        return true;
    }

    /**
     * Keeps a list of orders (JSON): a full order adds or replaces one, a change (an order id with some fields)
     * updates a known order. An entry older than the kept order changes nothing but is acknowledged. Returns false
     * when the list can't be read; entries it can't keep are left out of accepted.
     */
    private static boolean take(QueueOrderStore.ShopOrders orders, QueueServerStore.Shop shop, String list, List<OQWIncrSyncOrderStatus> accepted) {
        if (list == null) {
            return true;
        }
        try {
            JSONArray entries = new JSONArray(list);
            synchronized (orders) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    String id = entry.optString("orderViewId");
                    OQWQueueOrder order = orders.orders.get(id);
                    if (id.isEmpty() || (order == null && !entry.has("tableType"))) {
                        continue;
                    }
                    if (order == null) {
                        order = new OQWQueueOrder();
                        order.orderViewId = id;
                        orders.orders.put(id, order);
                    }
                    if (entry.optLong("updateTime") >= order.updateTime) {
                        apply(entry, order);
                        order.dpShopId = shop.shopId;
                        // A device has taken the order into its queue (it sends the number it gave).
                        if (order.status != 1) {
                            orders.remote.remove(id);
                        }
                    }
                    OQWIncrSyncOrderStatus status = new OQWIncrSyncOrderStatus();
                    status.orderViewId = id;
                    status.status = 1;
                    status.isMember = order.isMember;
                    accepted.add(status);
                }
            }
            return true;
        } catch (JSONException e) {
            Log.i(TAG, "order list not read: " + e.getMessage());
            return false;
        }
    }

    /** The fields an entry carries, by the names of QueueUtil.covertQueueInfoToJson. */
    private static void apply(JSONObject entry, OQWQueueOrder order) throws JSONException {
        for (java.util.Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (entry.isNull(key)) {
                continue;
            }
            switch (key) {
                case "updateTime": order.updateTime = entry.getLong(key); break;
                case "passTime": order.passTime = entry.getLong(key); break;
                case "mealTime": order.mealTime = entry.getLong(key); break;
                case "addTime": order.addTime = entry.getLong(key); break;
                // 4 is a call, not a state: a called order stays waiting (its call count and time tell the call).
                case "status": if (entry.getInt(key) != 4) order.status = entry.getInt(key); break;
                case "source": order.source = entry.getInt(key); break;
                case "tableTypeName": order.tableTypeName = entry.getString(key); break;
                case "no": order.no = entry.getInt(key); break;
                case "flag": order.flag = entry.getString(key); break;
                case "peopleCount": order.peopleCount = entry.getInt(key); break;
                case "phoneNo": order.phoneNo = entry.getString(key); break;
                case "tableType": order.tableType = entry.getInt(key); break;
                case "printStatus": order.printStatus = entry.getInt(key); break;
                case "orderRemark": order.orderRemark = entry.getString(key); break;
                case "callNoCount": order.callNoCount = entry.getInt(key); break;
                case "qrCodeUrl": order.qrCodeUrl = entry.getString(key); break;
                case "qrCodeUuid": order.qrCodeUuid = entry.getString(key); break;
                case "printTime": order.printTime = entry.getLong(key); break;
                case "firstCallTime": order.firstCallTime = entry.getLong(key); break;
                case "printNoteTime": order.printNoteTime = entry.getLong(key); break;
                case "totalTime": order.totalTime = entry.getLong(key); break;
                case "revokeTime": order.revokeTime = entry.getLong(key); break;
                case "queueIndex": order.queueIndex = entry.getInt(key); break;
                case "scanCodeStatus": order.scanCodeStatus = entry.getInt(key); break;
                case "notEat": order.notEat = entry.getInt(key); break;
                case "queueReserve": order.queueReserve = entry.getInt(key); break;
                case "highPriority": order.highPriority = entry.getInt(key); break;
                default: break;
            }
        }
    }

    /** The waiting orders' places in their table types (orderViewId, index). Returns false when unreadable. */
    private static boolean takeIndex(QueueOrderStore.ShopOrders orders, String list) {
        if (list == null) {
            return true;
        }
        try {
            JSONArray entries = new JSONArray(list);
            synchronized (orders) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    OQWQueueOrder order = orders.orders.get(entry.optString("orderViewId"));
                    if (order != null) {
                        order.queueIndex = entry.getInt("index");
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static int count(String list) {
        try {
            return list == null ? 0 : new JSONArray(list).length();
        } catch (JSONException e) {
            return -1;
        }
    }

    static long number(String value, long otherwise) {
        try {
            return value == null ? otherwise : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The response (its own model) refusing a request the server can't take. */
    private static DPObject error(OQWResponse response, String message) {
        response.statusCode = BAD_REQUEST;
        response.errorDescription = message;
        return response.toDPObject();
    }
}
