// Stand-in for the queue server (see QueueServerStore): what it keeps of each shop's content (promotions, coupons,
// deals, voice packages, media, messages, TV templates, the POS-cashier binding) and what it publishes to every shop
// (app releases, the splash ad), in memory. The public calls are the outside world's entries: a consumer's coupon or
// deal, a message posted to a shop, media or a TV template set up in the merchant's back office, a release, a device
// or POS-cashier binding. A shop is found by its account login (its id is QueueServerStore.idOf(login)).
package com.dianping.dataservice.mapi.impl;

import com.dianping.horai.base.mapimodel.OQWAdvertisingDetail;
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceItem;
import com.dianping.horai.base.mapimodel.OQWCouponDetail;
import com.dianping.horai.base.mapimodel.OQWMediaDo;
import com.dianping.horai.base.mapimodel.OQWMessageDetail;
import com.dianping.horai.base.mapimodel.OQWPromotionItem;
import com.dianping.horai.base.mapimodel.OQWQueueCouponDetail;
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ShopContentStore {
    /** How many promotions and custom voice packages a shop may hold. */
    static final int PROMOTION_LIMIT = 10;
    static final int VOICE_PACKET_LIMIT = 3;

    /** A deal (bought with a VIP queue number) and when it was written off (0: not yet). */
    static final class Deal {
        String dealOrderId;
        String dealName;
        long writeOffTime;
    }

    /** One shop's content; callers lock it while they read or change it. */
    static final class Content {
        final Map<Integer, OQWPromotionItem> promotions = new LinkedHashMap<>();
        /** The shop's own coupons (usable in a promotion), by coupon id. */
        final Map<String, OQWCouponDetail> shopCoupons = new LinkedHashMap<>();
        /** VIP coupons consumers hold for the shop, and the used ones' ids. */
        final List<OQWQueueCouponDetail> vipCoupons = new ArrayList<>();
        final List<Long> usedCoupons = new ArrayList<>();
        /** Deals by the queue order (orderViewId) they came with. */
        final Map<String, Deal> deals = new LinkedHashMap<>();
        final Map<Integer, OQWCallNoVoiceItem> voicePackets = new LinkedHashMap<>();
        /** The selected custom voice package (0: a built-in voice). */
        int selectedVoicePacket;
        final List<OQWMediaDo> media = new ArrayList<>();
        final List<OQWMessageDetail> messages = new ArrayList<>();
        final Map<Long, OQWTvTmplConfigDetail> tvTemplates = new LinkedHashMap<>();
        /** The POS-cashier (third-party) shop: null when the account has none. */
        String tenantId;
        String merchantNo;
    }

    private static final Map<Integer, Content> CONTENT = new ConcurrentHashMap<>();
    /** Releases by app ("queue", "pos", "tv"); the splash ad (null: none). */
    static final Map<String, OQWQueueVersionMsg> RELEASES = new ConcurrentHashMap<>();
    static volatile OQWAdvertisingDetail splashAd;
    /** Devices (serial number) bound to an account for silent login. */
    static final Map<String, String> DEVICES = new ConcurrentHashMap<>();
    /** Ids the store hands out (promotions, coupons, voice packages, messages, templates). */
    static final AtomicLong IDS = new AtomicLong(1000);
    static final Random RANDOM = new Random();

    private ShopContentStore() {
    }

    static Content of(int shopId) {
        return CONTENT.computeIfAbsent(shopId, id -> new Content());
    }

    private static Content ofLogin(String login) {
        return of(QueueServerStore.idOf(login));
    }

    /** A consumer takes a VIP coupon for the account's shop; returns its 4-digit code. */
    public static String issueCoupon(String login, int peopleCount, String userNickName, int vipLevel, String... userTags) {
        Content content = ofLogin(login);
        synchronized (content) {
            String code;
            do {
                code = String.format(java.util.Locale.ROOT, "%04d", RANDOM.nextInt(10000));
            } while (findCoupon(content, 0, code) != null);
            OQWQueueCouponDetail coupon = new OQWQueueCouponDetail();
            coupon.couponId = IDS.incrementAndGet();
            coupon.couponNo = code;
            coupon.peopleCount = peopleCount;
            coupon.userNickName = userNickName;
            coupon.vipLevel = vipLevel;
            coupon.userTags = userTags;
            coupon.addTime = System.currentTimeMillis();
            content.vipCoupons.add(coupon);
            return code;
        }
    }

    /** The unused VIP coupon with this id (0: any) and code (null: any), or null. */
    static OQWQueueCouponDetail findCoupon(Content content, long couponId, String couponNo) {
        for (OQWQueueCouponDetail coupon : content.vipCoupons) {
            if (!content.usedCoupons.contains(coupon.couponId)
                    && (couponId == 0 || coupon.couponId == couponId)
                    && (couponNo == null || couponNo.equals(coupon.couponNo))) {
                return coupon;
            }
        }
        return null;
    }

    /** The merchant sets up a coupon of the shop (for promotions); returns its id. */
    public static String addShopCoupon(String login, String couponName, String couponMoney, String minConsumeMoney,
                                       long beginTime, long endTime) {
        Content content = ofLogin(login);
        synchronized (content) {
            OQWCouponDetail coupon = new OQWCouponDetail();
            coupon.couponId = String.valueOf(IDS.incrementAndGet());
            coupon.couponName = couponName;
            coupon.couponMoney = couponMoney;
            coupon.minConsumeMoney = minConsumeMoney;
            coupon.unitName = "元";
            coupon.couponShowName = couponMoney + "元" + couponName;
            coupon.beginTime = beginTime;
            coupon.endTime = endTime;
            content.shopCoupons.put(coupon.couponId, coupon);
            return coupon.couponId;
        }
    }

    /** A consumer buys a deal with a (VIP) queue order of the shop; returns the deal order's id. */
    public static String sellDeal(String login, String orderViewId, String dealName) {
        Content content = ofLogin(login);
        synchronized (content) {
            Deal deal = new Deal();
            deal.dealOrderId = String.valueOf(IDS.incrementAndGet());
            deal.dealName = dealName;
            content.deals.put(orderViewId, deal);
            return deal.dealOrderId;
        }
    }

    /** A message posted to the shop (type 1 plain, 2 yellow tip, 3 dialog); returns its id. */
    public static long postMessage(String login, int type, String title, String text, String url) {
        Content content = ofLogin(login);
        synchronized (content) {
            OQWMessageDetail message = new OQWMessageDetail();
            message.messageId = IDS.incrementAndGet();
            message.type = type;
            message.title = title;
            message.content = text;
            message.url = url;
            message.status = 1;
            message.createTime = System.currentTimeMillis();
            content.messages.add(0, message);
            return message.messageId;
        }
    }

    /** Media uploaded in the back office (type 1 video, 2 picture), for the shop's TVs. */
    public static void uploadMedia(String login, int type, String name, String url) {
        Content content = ofLogin(login);
        synchronized (content) {
            OQWMediaDo media = new OQWMediaDo();
            media.type = type;
            media.name = name;
            media.url = url;
            content.media.add(media);
        }
    }

    /** A TV template configured for the shop in the back office; returns its config id. */
    public static long addTvTemplate(String login, String configName, long templateId, int templateType,
                                     String templateData, String configData) {
        Content content = ofLogin(login);
        synchronized (content) {
            OQWTvTmplConfigDetail detail = new OQWTvTmplConfigDetail();
            detail.configId = IDS.incrementAndGet();
            detail.configName = configName;
            detail.templateId = templateId;
            detail.templateType = templateType;
            detail.templateData = templateData;
            detail.configData = configData;
            detail.previewImageUrl = "";
            detail.createTime = System.currentTimeMillis();
            detail.updateTime = detail.createTime;
            content.tvTemplates.put(detail.configId, detail);
            return detail.configId;
        }
    }

    /** The account becomes a POS-cashier account: its shop is the cashier's tenant and merchant. */
    public static void bindPosCashier(String login, String tenantId, String merchantNo) {
        Content content = ofLogin(login);
        synchronized (content) {
            content.tenantId = tenantId;
            content.merchantNo = merchantNo;
        }
    }

    /** A device (its serial number) is bound to the account's shop for silent login. */
    public static void bindDevice(String login, String serialNumber) {
        DEVICES.put(serialNumber, login);
    }

    /** Publishes a release of an app ("queue": the standard app, "pos": the POS build, "tv": the TV app). */
    public static void publishRelease(String app, int versionCode, String versionName, String note, String downloadUrl,
                                      String sha1, boolean forceUpdate) {
        OQWQueueVersionMsg release = new OQWQueueVersionMsg();
        release.versionCode = versionCode;
        release.versionName = versionName;
        release.androidNote = note;
        release.androidDownloadURL = downloadUrl;
        release.androidSHA1 = sha1;
        release.forceUpdate = forceUpdate;
        RELEASES.put(app, release);
    }

    /** Withdraws an app's release: the app is offered none again. */
    public static void withdrawRelease(String app) {
        RELEASES.remove(app);
    }

    /** Publishes the splash ad every app shows once a day (a picture, its text and the page it opens). */
    public static void publishSplashAd(String picUrl, String adText, String adRealUrl) {
        OQWAdvertisingDetail ad = new OQWAdvertisingDetail();
        ad.picUrl = picUrl;
        ad.adText = adText;
        ad.adRealUrl = adRealUrl;
        ad.showInApp = true;
        splashAd = ad;
    }
}
