// Stand-in for the queue server's data behind MApiBackend: an in-memory shop store. The sign-in stand-in registers
// each access token it issues with its account; every account has one shop, open for queueing, with an empty queue
// and default config. It answers getadminshopinfos, getshoponline, getlogin, openshopqueuev2 and getshopinfoall for a
// registered token (pragma-token header), and hands the other requests on to ShopSettingsAnswers, QueueOrderAnswers and
// ShopContentAnswers (beside it); what none answers is left to MApiBackend's no-network answer. Nothing is sent or kept on disk. Answers are the app's mapimodel classes as DPObjects.
package com.dianping.dataservice.mapi.impl;

import android.net.Uri;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.horai.base.mapimodel.OQWAdminShopInfosResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoDetail;
import com.dianping.horai.base.mapimodel.OQWTableType;
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail;
import com.dianping.horai.base.mapimodel.OQWBroadcastItem;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWQueueTemplatePrint;
import com.dianping.horai.base.mapimodel.OQWHeartbeatResponse;
import com.dianping.horai.base.mapimodel.OQWShopOnline;
import com.dianping.horai.base.mapimodel.OQWShopOnlineResponse;
import com.dianping.horai.base.mapimodel.OQWShopOpen;
import com.dianping.horai.base.mapimodel.OQWShopOpenMsg;
import com.dianping.horai.base.mapimodel.OQWShopOpenResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QueueServerStore {
    private static final String TAG = "QueueServerStore";
    /** The server's "ok" status in an OQW response. */
    static final int OK = 2000;

    /** One shop of an account. */
    static final class Shop {
        final int shopId;
        final String shopName;
        volatile boolean open = true;
        /** The device (pragma-uuid) that last logged in to this shop. */
        volatile String device;

        Shop(int shopId, String shopName) {
            this.shopId = shopId;
            this.shopName = shopName;
        }
    }

    /** Access token -> account login; account login -> its shop. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, Shop> SHOPS = new ConcurrentHashMap<>();

    private QueueServerStore() {
    }

    /** Called by the sign-in stand-in for each token it issues. */
    public static void signedIn(String token, String login) {
        ACCOUNTS.put(token, login);
        SHOPS.computeIfAbsent(login, l -> new Shop(idOf(l), "门店 " + l));
    }

    /** A stable positive id (6 digits) for an account name. */
    public static int idOf(String login) {
        return 100000 + (login.hashCode() & 0x7fffffff) % 900000;
    }

    /** The answer (a DPObject) for a request of the start path, or null when the store has none for it. */
    static DPObject answer(String url, List<String> form, List<NameValuePair> headers) {
        Shop shop = shopOf(header(headers, "pragma-token"));
        if (shop == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String api = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        Log.i(TAG, api + " for shop " + shop.shopId);
        // The request's parameters: the query's, then the form's (name, value, name, value...).
        Map<String, String> params = new java.util.HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        for (int i = 0; form != null && i + 1 < form.size(); i += 2) {
            params.put(form.get(i), form.get(i + 1));
        }
        DPObject answer = answerStart(shop, api, headers);
        if (answer == null) {
            answer = ShopSettingsAnswers.answer(shop, api, params, headers);
        }
        if (answer == null) {
            answer = QueueOrderAnswers.answer(shop, api, params, headers);
        }
        if (answer == null) {
            answer = ShopContentAnswers.answer(shop, api, params, headers);
        }
        return answer;
    }

    /** The requests of the start path: accounts, shops, logins and the shop's config. */
    private static DPObject answerStart(Shop shop, String api, List<NameValuePair> headers) {
        switch (api) {
            case "getadminshopinfos.oqw": {
                OQWShopOpen open = new OQWShopOpen();
                open.shopId = shop.shopId;
                open.shopName = shop.shopName;
                open.open = shop.open;
                OQWAdminShopInfosResponse response = new OQWAdminShopInfosResponse();
                response.statusCode = OK;
                response.content = new OQWShopOpen[]{open};
                return response.toDPObject();
            }
            case "getshoponline.oqw": {
                OQWShopOnline online = new OQWShopOnline();
                online.dpShopId = shop.shopId;
                online.online = false;
                String device = header(headers, "pragma-uuid");
                online.changeDevice = shop.device != null && !shop.device.equals(device);
                OQWShopOnlineResponse response = new OQWShopOnlineResponse();
                response.statusCode = OK;
                response.content = online;
                return response.toDPObject();
            }
            case "getlogin.oqw": {
                shop.device = header(headers, "pragma-uuid");
                OQWHeartbeatResponse response = new OQWHeartbeatResponse();
                response.statusCode = OK;
                return response.toDPObject();
            }
            case "openshopqueuev2.oqw": {
                OQWShopOpenResponse response = new OQWShopOpenResponse();
                response.statusCode = OK;
                response.shopOpenMsg = new OQWShopOpenMsg();
                response.shopOpenMsg.firstOpen = !shop.open;
                shop.open = true;
                return response.toDPObject();
            }
            case "getshopinfoall.oqw": {
                // The shop's info and its default config: nothing set, no promotions, broadcasts or table types.
                OQWShopInfoDetail info = new OQWShopInfoDetail();
                info.shopId = shop.shopId;
                info.name = shop.shopName;
                info.open = shop.open ? 1 : 0;
                info.tableTypeList = new OQWTableType[0];
                // The app's own defaults (model.ShopInfo): sync orders and beat every 5 s.
                info.syncOrderTime = 5;
                info.heartBeatTime = 5;
                OQWShopConfigDetail config = new OQWShopConfigDetail();
                config.broadcastList = new OQWBroadcastItem[0];
                OQWShopInfoAllResponse response = new OQWShopInfoAllResponse();
                response.statusCode = OK;
                response.oQWShopInfoDetail = info;
                response.oQWShopConfigDetail = config;
                response.templatePrintDo = new OQWQueueTemplatePrint();
                // Promotions and app versions come from the shop's content.
                return ShopContentAnswers.shopInfoAll(shop, response);
            }
            default:
                return null;
        }
    }

    /** The shop of an account (for the store's public calls that stand for the outside world), or null. */
    static Shop shopOfLogin(String login) {
        return login == null ? null : SHOPS.get(login);
    }

    private static Shop shopOf(String token) {
        String login = token == null ? null : ACCOUNTS.get(token);
        return login == null ? null : SHOPS.get(login);
    }

    static String header(List<NameValuePair> headers, String name) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                if (name.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
