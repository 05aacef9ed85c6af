// Stand-in for the queue server's order data (beside QueueServerStore): each shop's queue orders as the devices sent
// them, the remote orders of consumer apps not yet taken by a device, the QR codes handed out, the devices' reports
// and the sessions it has refused. In memory only: one JVM is one server. QueueOrderAnswers answers the requests from
// it; the public calls below stand for the outside world (a consumer app, another device, the account's owner).
package com.dianping.dataservice.mapi.impl;

import android.util.Log;

import com.dianping.horai.base.mapimodel.OQWQueueOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class QueueOrderStore {
    private static final String TAG = "QueueOrderStore";

    /** The orders and sessions of one shop; every use holds its lock. */
    static final class ShopOrders {
        /** orderViewId -> the order as last sent (or, for a remote order, as the consumer app made it). */
        final Map<String, OQWQueueOrder> orders = new LinkedHashMap<>();
        /** Orders a reset cleared: kept for the statistics, no longer in the shop's queue. */
        final Set<String> cleared = new HashSet<>();
        /** Remote orders (status 1) that no device has taken into its queue yet. */
        final Set<String> remote = new LinkedHashSet<>();
        /** Access tokens seen for this shop, and those signed out. */
        final Set<String> tokens = new HashSet<>();
        final Set<String> revoked = new HashSet<>();
        /** Why the shop's queue was closed (answered with 4004 until it is opened again). */
        String closedMessage;
        /** Device uuid -> its last report (queuedeviceinfo). */
        final Map<String, Map<String, String>> devices = new HashMap<>();
        /** orderViewId -> the promotions shown to it (notifypromotion). */
        final Map<String, Set<String>> promotions = new HashMap<>();
        /** QR code uuid -> its URL, for every code handed out. */
        final Map<String, String> qrCodes = new LinkedHashMap<>();
    }

    private static final Map<Integer, ShopOrders> SHOPS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private QueueOrderStore() {
    }

    static ShopOrders of(QueueServerStore.Shop shop) {
        return SHOPS.computeIfAbsent(shop.shopId, id -> new ShopOrders());
    }

    private static QueueServerStore.Shop shop(String login) {
        QueueServerStore.Shop shop = QueueServerStore.shopOfLogin(login);
        if (shop == null) {
            throw new IllegalArgumentException("no shop for account " + login);
        }
        return shop;
    }

    /** A new order id: the time, a sequence and the shop id in ten digits (the shape of the app's own ids). */
    static String newOrderViewId(int shopId) {
        return System.currentTimeMillis() + String.format(Locale.ROOT, "%03d%010d", SEQUENCE.incrementAndGet() % 1000, shopId);
    }

    /**
     * A consumer app (source 2 scan, 3/5/8 Dianping, 4 Meituan, 6 official account) takes a number at the account's
     * shop: the order waits on the server (status 1) until a device's sync takes it into its queue. Returns its id.
     */
    public static String addRemoteOrder(String login, int tableType, int source, int peopleCount, String phoneNo, String remark) {
        QueueServerStore.Shop shop = shop(login);
        if (source == 1 || source == 9 || source <= 0 || peopleCount <= 0) {
            throw new IllegalArgumentException("not a remote order: source " + source + ", " + peopleCount + " people");
        }
        OQWQueueOrder order = new OQWQueueOrder();
        order.orderViewId = newOrderViewId(shop.shopId);
        order.dpShopId = shop.shopId;
        order.tableType = tableType;
        order.source = source;
        order.peopleCount = peopleCount;
        order.phoneNo = phoneNo == null ? "" : phoneNo;
        order.orderRemark = remark == null ? "" : remark;
        order.status = 1;
        order.addTime = System.currentTimeMillis();
        order.updateTime = order.addTime;
        ShopOrders orders = of(shop);
        synchronized (orders) {
            orders.orders.put(order.orderViewId, order);
            orders.remote.add(order.orderViewId);
        }
        Log.i(TAG, "remote order " + order.orderViewId + " for shop " + shop.shopId);
        return order.orderViewId;
    }

    /** Another device (its uuid) logs in to the account's shop: the device that held it is refused with 4001. */
    public static void deviceLoggedIn(String login, String deviceUuid) {
        shop(login).device = deviceUuid;
    }

    /** The account is signed out (its owner elsewhere): every session of its shop so far is refused with 4003. */
    public static void signOut(String login) {
        ShopOrders orders = of(shop(login));
        synchronized (orders) {
            orders.revoked.addAll(orders.tokens);
        }
    }

    /** How many sessions (access tokens) of the account's shop the server has answered so far: those signOut ends. */
    public static int sessions(String login) {
        ShopOrders orders = of(shop(login));
        synchronized (orders) {
            return orders.tokens.size();
        }
    }

    /** The shop's queue business is closed: its devices are refused with 4004 and this message until it opens again. */
    public static void closeQueue(String login, String message) {
        QueueServerStore.Shop shop = shop(login);
        ShopOrders orders = of(shop);
        synchronized (orders) {
            orders.closedMessage = message;
            shop.open = false;
        }
    }

    /** The account's shop's orders as the server holds them, cleared ones included, oldest first. */
    public static List<OQWQueueOrder> orders(String login) {
        ShopOrders orders = of(shop(login));
        synchronized (orders) {
            return new ArrayList<>(orders.orders.values());
        }
    }
}
