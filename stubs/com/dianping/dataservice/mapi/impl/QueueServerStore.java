// Stand-in for the queue server's data behind MApiBackend: an in-memory store of accounts and their shops. The sign-in
// stand-in registers each access token it issues with its account; an account starts with one shop, not yet open for
// queueing (its first login opens it and runs the setup guide), and more shops enter through addShop. A request is
// for the account of its pragma-token header and, of that account's shops, the one its pragma-shopid header names
// (else the first). This class answers the accounts, shops, logins and devices (getadminshopinfos, getshoponline,
// getlogin, openshopqueue(v2), getshopopenqueue, getmultilogincfg, updatemultilogincfg, getshopinfoall) and hands the
// other requests on to ShopSettingsAnswers, QueueOrderAnswers and ShopContentAnswers (beside it); what none answers is
// left to MApiBackend's no-network answer. Nothing is sent or kept on disk. Answers are the app's mapimodel classes as
// DPObjects.
package com.dianping.dataservice.mapi.impl;

import android.net.Uri;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.horai.base.mapimodel.OQWAdminShopInfosResponse;
import com.dianping.horai.base.mapimodel.OQWHeartbeatResponse;
import com.dianping.horai.base.mapimodel.OQWMultiLoginCfgReponse;
import com.dianping.horai.base.mapimodel.OQWQueueTemplatePrint;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWShopOnline;
import com.dianping.horai.base.mapimodel.OQWShopOnlineResponse;
import com.dianping.horai.base.mapimodel.OQWShopOpen;
import com.dianping.horai.base.mapimodel.OQWShopOpenMsg;
import com.dianping.horai.base.mapimodel.OQWShopOpenQueueResponse;
import com.dianping.horai.base.mapimodel.OQWShopOpenResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QueueServerStore {
    private static final String TAG = "QueueServerStore";
    /** The server's "ok" status in an OQW response. */
    static final int OK = 2000;
    /** The account holds no such shop: the login screens show the server's text in a dialog. */
    static final int NOT_YOUR_SHOP = 1005;
    /** A request the server refuses as it stands (bad or missing input, a switch that is off). */
    static final int REFUSED = 1001;
    /** A device that beat within this time still holds its shop ("online"); the app beats every 5 s. */
    static final long ONLINE_MS = 30_000;

    /** One shop of an account. */
    static final class Shop {
        final int shopId;
        final String shopName;
        /** Opened for queueing (a new shop is not: its first login opens it). */
        volatile boolean open = true;
        /** The device (pragma-uuid) that last logged in to this shop. */
        volatile String device;
        /** When that device last asked anything (ms). */
        volatile long lastSeen;
        /** The LAN address that device gave for the shop's other devices (multi-login). */
        volatile String masterIp;

        Shop(int shopId, String shopName) {
            this.shopId = shopId;
            this.shopName = shopName;
        }
    }

    /** Access token -> account login; account login -> its shops, in the order they were added; shop id -> shop. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, List<Shop>> SHOPS = new ConcurrentHashMap<>();
    private static final Map<Integer, Shop> BY_ID = new ConcurrentHashMap<>();

    private QueueServerStore() {
    }

    /** Called by the sign-in stand-in for each token it issues. */
    public static void signedIn(String token, String login) {
        ACCOUNTS.put(token, login);
        shopsOf(login);
    }

    /**
     * Adds a shop to an account (as the merchant's back office does), not yet open for queueing; returns its id. An
     * account with several shops gets the shop list at login.
     */
    public static int addShop(String login, String shopName) {
        List<Shop> shops = shopsOf(login);
        synchronized (shops) {
            Shop shop = newShop(login + "#" + (shops.size() + 1), shopName);
            shops.add(shop);
            return shop.shopId;
        }
    }

    /** A stable positive id (6 digits) for an account name: the id of its first shop. */
    public static int idOf(String login) {
        return 100000 + (login.hashCode() & 0x7fffffff) % 900000;
    }

    private static List<Shop> shopsOf(String login) {
        return SHOPS.computeIfAbsent(login, l -> {
            List<Shop> shops = new CopyOnWriteArrayList<>();
            shops.add(newShop(l, "门店 " + l));
            return shops;
        });
    }

    private static synchronized Shop newShop(String key, String name) {
        int id = idOf(key);
        while (BY_ID.containsKey(id)) {
            id = id >= 999999 ? 100000 : id + 1;
        }
        Shop shop = new Shop(id, name);
        shop.open = false;
        BY_ID.put(id, shop);
        return shop;
    }

    /** The answer (a DPObject) for a request of a signed-in account, or null when the store has none for it. */
    static DPObject answer(String url, List<String> form, List<NameValuePair> headers) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String api = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        // The request's parameters: the query's, then the form's (name, value, name, value...).
        Map<String, String> params = new java.util.HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        for (int i = 0; form != null && i + 1 < form.size(); i += 2) {
            params.put(form.get(i), form.get(i + 1));
        }
        String login = token(headers);
        if (login == null) {
            // Requests before a sign-in: the splash's config, app versions, a device's silent login.
            return ShopContentAnswers.answerSignedOut(api, params, headers);
        }
        Shop shop = shopOf(login, header(headers, "pragma-shopid"));
        Log.i(TAG, api + " for shop " + shop.shopId);
        String device = header(headers, "pragma-uuid");
        if (device != null && device.equals(shop.device)) {
            shop.lastSeen = System.currentTimeMillis();
        }
        DPObject answer = answerStart(login, shop, api, params, device);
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

    /** The requests of the start path: accounts, shops, logins, devices and the shop's config. */
    private static DPObject answerStart(String login, Shop shop, String api, Map<String, String> params, String device) {
        switch (api) {
            case "getadminshopinfos.oqw": {
                List<OQWShopOpen> list = new ArrayList<>();
                for (Shop each : shopsOf(login)) {
                    list.add(shopOpen(each));
                }
                OQWAdminShopInfosResponse response = new OQWAdminShopInfosResponse();
                response.statusCode = OK;
                response.content = list.toArray(new OQWShopOpen[0]);
                return response.toDPObject();
            }
            case "getshoponline.oqw": {
                // Asked before the shop is chosen: the shop is the "shopid" parameter.
                Shop target = params.containsKey("shopid") ? ownShop(login, params.get("shopid")) : shop;
                OQWShopOnlineResponse response = new OQWShopOnlineResponse();
                if (target == null) {
                    return refuse(response, NOT_YOUR_SHOP, "该账号无此门店的权限");
                }
                boolean other = target.device != null && !target.device.isEmpty()
                        && device != null && !device.isEmpty() && !target.device.equals(device);
                OQWShopOnline online = new OQWShopOnline();
                online.dpShopId = target.shopId;
                online.changeDevice = other;
                online.online = other && System.currentTimeMillis() - target.lastSeen < ONLINE_MS;
                online.multiLoginSwitch = ShopSettingsAnswers.multiLogin(target);
                response.statusCode = OK;
                response.content = online;
                return response.toDPObject();
            }
            case "getlogin.oqw": {
                // This device now holds the shop.
                shop.device = device;
                shop.lastSeen = System.currentTimeMillis();
                OQWHeartbeatResponse response = new OQWHeartbeatResponse();
                response.statusCode = OK;
                return response.toDPObject();
            }
            case "openshopqueue.oqw":
            case "openshopqueuev2.oqw": {
                OQWShopOpenResponse response = new OQWShopOpenResponse();
                response.statusCode = OK;
                response.shopOpenMsg = new OQWShopOpenMsg();
                response.shopOpenMsg.firstOpen = !shop.open;
                response.shopOpenMsg.dpOpen = ShopSettingsAnswers.dpOpen(shop);
                shop.open = true;
                return response.toDPObject();
            }
            case "getshopopenqueue.oqw": {
                OQWShopOpenQueueResponse response = new OQWShopOpenQueueResponse();
                response.statusCode = OK;
                response.content = shopOpen(shop);
                return response.toDPObject();
            }
            case "getmultilogincfg.oqw": {
                // Asked by a caller-client device for the shop it chose: the LAN address of the shop's own device.
                Shop target = params.containsKey("shopId") ? ownShop(login, params.get("shopId")) : shop;
                OQWMultiLoginCfgReponse response = new OQWMultiLoginCfgReponse();
                if (target == null) {
                    return refuse(response, NOT_YOUR_SHOP, "该账号无此门店的权限");
                }
                if (ShopSettingsAnswers.multiLogin(target) != 1) {
                    return refuse(response, REFUSED, "门店未开启多设备登录");
                }
                response.statusCode = OK;
                response.masterIp = target.masterIp == null ? "" : target.masterIp;
                return response.toDPObject();
            }
            case "updatemultilogincfg.oqw": {
                OQWResponse response = new OQWResponse();
                String ip = params.get("masterip");
                if (ip == null || ip.isEmpty()) {
                    return refuse(response, REFUSED, "缺少主机地址");
                }
                if (device == null || !device.equals(shop.device)) {
                    return refuse(response, REFUSED, "本设备未登录该门店");
                }
                shop.masterIp = ip;
                response.statusCode = OK;
                return response.toDPObject();
            }
            case "getshopinfoall.oqw": {
                // The shop's info and config as stored; no print template.
                OQWShopInfoAllResponse response = new OQWShopInfoAllResponse();
                response.statusCode = OK;
                ShopSettingsAnswers.fill(shop, response);
                response.templatePrintDo = new OQWQueueTemplatePrint();
                // Promotions and app versions come from the shop's content.
                return ShopContentAnswers.shopInfoAll(shop, response);
            }
            default:
                return null;
        }
    }

    private static OQWShopOpen shopOpen(Shop shop) {
        OQWShopOpen open = new OQWShopOpen();
        open.shopId = shop.shopId;
        open.shopName = shop.shopName;
        open.open = shop.open;
        return open;
    }

    /** A refusal: the status and the text the callers show. */
    static DPObject refuse(OQWResponse response, int status, String text) {
        response.statusCode = status;
        response.errorDescription = text;
        return response.toDPObject();
    }

    /** The shop of an account (for the store's public calls that stand for the outside world), or null. */
    static Shop shopOfLogin(String login) {
        List<Shop> shops = login == null ? null : SHOPS.get(login);
        return shops == null || shops.isEmpty() ? null : shops.get(0);
    }

    /** A shop by its id (for the store's public calls), or null. */
    static Shop shopOfId(int shopId) {
        return BY_ID.get(shopId);
    }

    private static String token(List<NameValuePair> headers) {
        String token = header(headers, "pragma-token");
        return token == null ? null : ACCOUNTS.get(token);
    }

    /** The account's shop that the pragma-shopid header names, else its first. */
    private static Shop shopOf(String login, String shopId) {
        Shop shop = ownShop(login, shopId);
        return shop != null ? shop : shopsOf(login).get(0);
    }

    private static Shop ownShop(String login, String shopId) {
        for (Shop shop : shopsOf(login)) {
            if (String.valueOf(shop.shopId).equals(shopId)) {
                return shop;
            }
        }
        return null;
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
