// Stand-in for the queue server (see QueueServerStore): promotions, coupons, voice packs, media, messages, releases.
// Each answer is computed from the shop's content in ShopContentStore and the request; a request it can't serve gets
// status 4000 with a description (4005 for a coupon that is unknown or used, 1004 for a device bound to no shop).
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.upload.UploadServer;
import com.dianping.horai.base.mapimodel.OQWAdvertisingDetail;
import com.dianping.horai.base.mapimodel.OQWAppConfigResponse;
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceDetail;
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceItem;
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceResponse;
import com.dianping.horai.base.mapimodel.OQWCouponDetail;
import com.dianping.horai.base.mapimodel.OQWDealWriteOffResponse;
import com.dianping.horai.base.mapimodel.OQWGetMessageListResponse;
import com.dianping.horai.base.mapimodel.OQWMediaDo;
import com.dianping.horai.base.mapimodel.OQWMessageDetail;
import com.dianping.horai.base.mapimodel.OQWMessageDetailResult;
import com.dianping.horai.base.mapimodel.OQWPosVersion;
import com.dianping.horai.base.mapimodel.OQWPosVersionResponse;
import com.dianping.horai.base.mapimodel.OQWPromotionDetail;
import com.dianping.horai.base.mapimodel.OQWPromotionItem;
import com.dianping.horai.base.mapimodel.OQWPromotionResponse;
import com.dianping.horai.base.mapimodel.OQWQueueCouponContent;
import com.dianping.horai.base.mapimodel.OQWQueueCouponDetail;
import com.dianping.horai.base.mapimodel.OQWQueueCouponResponse;
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg;
import com.dianping.horai.base.mapimodel.OQWQueueVersionResponse;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.OQWShopCouponResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWShopMediaResponse;
import com.dianping.horai.base.mapimodel.OQWSilentAuthCodeDetail;
import com.dianping.horai.base.mapimodel.OQWSilentAuthCodeResponse;
import com.dianping.horai.base.mapimodel.OQWSilentLoginDetail;
import com.dianping.horai.base.mapimodel.OQWSilentLoginResponse;
import com.dianping.horai.base.mapimodel.OQWThirdPartyShopResponse;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfig;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetail;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigDetailResponse;
import com.dianping.horai.base.mapimodel.OQWTvTmplConfigListResponse;
import com.dianping.horai.base.mapimodel.OQWUpdateCallNoVoiceDetail;
import com.dianping.horai.base.mapimodel.OQWUpdateCallNoVoiceResponse;
import com.dianping.horai.base.mapimodel.OQWUploadS3ParamDetail;
import com.dianping.horai.base.mapimodel.OQWUpdatePromotionDetail;
import com.dianping.horai.base.mapimodel.OQWUpdatePromotionResponse;
import com.dianping.horai.base.mapimodel.OQWVerifyCouponDetail;
import com.dianping.horai.base.mapimodel.OQWVerifyCouponResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class ShopContentAnswers {
    /** A request the store can't serve (bad or missing input, unknown id). */
    static final int BAD_REQUEST = 4000;
    /** verifycoupon: no such unused coupon. getsilentauthcode: the device is bound to no shop. */
    static final int NO_COUPON = 4005;
    static final int NO_DEVICE = 1004;
    /** A silent-login token lasts 7 days. */
    private static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;
    /** Request codes of silent logins under way, by device serial number. */
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();

    private ShopContentAnswers() {
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        ShopContentStore.Content content = ShopContentStore.of(shop.shopId);
        synchronized (content) {
            switch (api) {
                case "getwaitpromotion.oqw": {
                    OQWPromotionResponse response = new OQWPromotionResponse();
                    response.statusCode = QueueServerStore.OK;
                    return reply(response).edit().putObject("Content", promotions(content)).generate();
                }
                case "updatewaitpromotion.oqw":
                    return updatePromotion(content, params.get("promotionitem"));
                case "deletewaitpromotion.oqw":
                    return content.promotions.remove(number(params.get("promotionid"))) == null
                            ? error(new OQWResponse(), BAD_REQUEST, "优惠活动不存在") : reply(ok(new OQWResponse()));
                case "getshopcoupon.oqw": {
                    DPObject response = reply(ok(new OQWShopCouponResponse()));
                    return response.edit().putArray("couponDetail", objects(content.shopCoupons.values(), OQWCouponDetail::toDPObject)).generate();
                }
                case "getcoupon.oqw":
                    return coupons(content);
                case "verifycoupon.oqw":
                    return verifyCoupon(content, params);
                case "dealwriteoff.oqw":
                    return writeOffDeal(content, params.get("orderviewid"));
                case "getcallnovoice.oqw":
                    return voicePackets(content);
                case "updatecallnovoice.oqw":
                    return updateVoicePacket(content, params.get("voicepacketitem"));
                case "selectcallnovoice.oqw": {
                    int id = number(params.get("voicepacketid"));
                    if (id < 0 || id > 0 && !content.voicePackets.containsKey(id)) {
                        return error(new OQWResponse(), BAD_REQUEST, "语音包不存在");
                    }
                    content.selectedVoicePacket = id;
                    return reply(ok(new OQWResponse()));
                }
                case "deletecallnovoice.oqw": {
                    int id = number(params.get("voicepacketid"));
                    if (!content.voicePackets.containsKey(id)) {
                        return error(new OQWResponse(), BAD_REQUEST, "语音包不存在");
                    }
                    if (content.selectedVoicePacket == id) {
                        return error(new OQWResponse(), BAD_REQUEST, "当前语音包正在使用中，无法删除");
                    }
                    content.voicePackets.remove(id);
                    return reply(ok(new OQWResponse()));
                }
                case "getmedialist.oqw":
                    return reply(ok(new OQWShopMediaResponse())).edit()
                            .putArray("mediaList", objects(content.media, OQWMediaDo::toDPObject)).generate();
                case "getmessagelist.oqw":
                    return messages(content, params);
                case "updatemessagestatus.oqw":
                    return updateMessage(content, params);
                case "gettvtmplconfiglist.oqw": {
                    List<OQWTvTmplConfig> list = new ArrayList<>();
                    for (OQWTvTmplConfigDetail detail : content.tvTemplates.values()) {
                        OQWTvTmplConfig config = new OQWTvTmplConfig();
                        config.configId = detail.configId;
                        config.configName = detail.configName;
                        config.templateId = detail.templateId;
                        config.templateType = detail.templateType;
                        config.previewImageUrl = detail.previewImageUrl;
                        config.createTime = detail.createTime;
                        list.add(config);
                    }
                    return reply(ok(new OQWTvTmplConfigListResponse())).edit()
                            .putArray("configList", objects(list, OQWTvTmplConfig::toDPObject)).generate();
                }
                case "gettvtmplconfigdetail.oqw": {
                    OQWTvTmplConfigDetail detail = content.tvTemplates.get((long) number(params.get("configid")));
                    if (detail == null) {
                        return error(new OQWTvTmplConfigDetailResponse(), BAD_REQUEST, "模版不存在");
                    }
                    OQWTvTmplConfigDetailResponse response = ok(new OQWTvTmplConfigDetailResponse());
                    response.detail = detail;
                    return reply(response);
                }
                case "getqueuethirdpartyshop.oqw": {
                    if (content.tenantId == null) {
                        return error(new OQWThirdPartyShopResponse(), BAD_REQUEST, "该账号未绑定收银门店");
                    }
                    OQWThirdPartyShopResponse response = ok(new OQWThirdPartyShopResponse());
                    response.poiId = String.valueOf(shop.shopId);
                    response.poiName = shop.shopName;
                    response.tenantId = content.tenantId;
                    response.merchantNo = content.merchantNo;
                    return reply(response);
                }
                default:
                    return answerSignedOut(api, params, headers);
            }
        }
    }

    /** The answer to a request that needs no signed-in shop (the splash, app versions, silent login), or null. */
    static DPObject answerSignedOut(String api, Map<String, String> params, List<NameValuePair> headers) {
        switch (api) {
            case "appconfig.oqw": {
                OQWAppConfigResponse response = ok(new OQWAppConfigResponse());
                OQWAdvertisingDetail ad = ShopContentStore.splashAd;
                // No ad published: an ad without a picture, which the splash doesn't show.
                response.advertisingDetail = ad != null ? ad : new OQWAdvertisingDetail();
                response.uploadS3ParamDetail = uploadParam();
                return reply(response);
            }
            case "queueversion.oqw":
            case "tvappversion.oqw": {
                OQWQueueVersionResponse response = ok(new OQWQueueVersionResponse());
                response.versionMsg = release(api.startsWith("tv") ? "tv" : "queue");
                return reply(response);
            }
            case "posqueueversion.oqw": {
                OQWPosVersionResponse response = ok(new OQWPosVersionResponse());
                response.versionMsg = posRelease();
                return reply(response);
            }
            case "getsilentauthcode.oqw": {
                String serial = params.get("sncode");
                if (serial == null || !ShopContentStore.DEVICES.containsKey(serial)) {
                    return error(new OQWSilentAuthCodeResponse(), NO_DEVICE, "设备未绑定门店");
                }
                OQWSilentAuthCodeResponse response = ok(new OQWSilentAuthCodeResponse());
                response.content = new OQWSilentAuthCodeDetail();
                response.content.requestCode = UUID.randomUUID().toString();
                AUTH_CODES.put(serial, response.content.requestCode);
                return reply(response);
            }
            case "silentloginauth.oqw":
                return silentLogin(params);
            default:
                return null;
        }
    }

    /** getshopinfoall: adds the shop's promotions and the published app versions to the answer. */
    static DPObject shopInfoAll(QueueServerStore.Shop shop, OQWShopInfoAllResponse response) {
        ShopContentStore.Content content = ShopContentStore.of(shop.shopId);
        response.oQWQueueVersionMsg = release("queue");
        response.oQWPosVersion = posRelease();
        DPObject promotions;
        synchronized (content) {
            promotions = promotions(content);
        }
        return reply(response).edit().putObject("OQWPromotionDetail", promotions).generate();
    }

    private static DPObject promotions(ShopContentStore.Content content) {
        OQWPromotionDetail detail = new OQWPromotionDetail();
        detail.promotionCount = content.promotions.size();
        detail.promotionCountLimit = ShopContentStore.PROMOTION_LIMIT;
        // The models archive an empty list as none; the server sends it as an empty list.
        return detail.toDPObject().edit()
                .putArray("PromotionList", objects(content.promotions.values(), OQWPromotionItem::toDPObject)).generate();
    }

    private static DPObject updatePromotion(ShopContentStore.Content content, String json) {
        OQWPromotionItem item = parse(json, OQWPromotionItem.class);
        OQWUpdatePromotionResponse response = new OQWUpdatePromotionResponse();
        if (item == null) {
            return error(response, BAD_REQUEST, "参数错误");
        }
        if (empty(item.name)) {
            return error(response, BAD_REQUEST, "活动标题不能为空");
        }
        if (item.type == 2) {
            item.couponDetail = content.shopCoupons.get(item.couponId);
            if (item.couponDetail == null) {
                return error(response, BAD_REQUEST, "优惠券不存在");
            }
        } else if (empty(item.content)) {
            return error(response, BAD_REQUEST, "优惠内容不能为空");
        }
        if (item.beginTime <= 0 || item.endTime < item.beginTime) {
            return error(response, BAD_REQUEST, "活动日期错误");
        }
        if (item.pickTimePeriod == null
                || item.pickTimePeriod.allTime == 0 && (item.pickTimePeriod.periods == null || item.pickTimePeriod.periods.length == 0)) {
            return error(response, BAD_REQUEST, "取号时间段错误");
        }
        if (item.promotionId > 0 && !content.promotions.containsKey(item.promotionId)) {
            return error(response, BAD_REQUEST, "优惠活动不存在");
        }
        if (item.promotionId <= 0) {
            if (content.promotions.size() >= ShopContentStore.PROMOTION_LIMIT) {
                return error(response, BAD_REQUEST, "优惠活动数量已达上限，请删除后再添加");
            }
            item.promotionId = (int) ShopContentStore.IDS.incrementAndGet();
        }
        item.valid = 1;
        content.promotions.put(item.promotionId, item);
        ok(response).content = new OQWUpdatePromotionDetail();
        response.content.promotionId = item.promotionId;
        return reply(response);
    }

    private static DPObject coupons(ShopContentStore.Content content) {
        List<OQWQueueCouponDetail> unused = new ArrayList<>();
        for (OQWQueueCouponDetail coupon : content.vipCoupons) {
            if (!content.usedCoupons.contains(coupon.couponId)) {
                unused.add(coupon);
            }
        }
        OQWQueueCouponContent list = new OQWQueueCouponContent();
        list.couponCount = unused.size();
        DPObject listObject = list.toDPObject().edit()
                .putArray("QueueCouponDetail", objects(unused, OQWQueueCouponDetail::toDPObject)).generate();
        return reply(ok(new OQWQueueCouponResponse())).edit().putObject("Content", listObject).generate();
    }

    private static DPObject verifyCoupon(ShopContentStore.Content content, Map<String, String> params) {
        OQWVerifyCouponResponse response = new OQWVerifyCouponResponse();
        long couponId = params.containsKey("couponid") ? number(params.get("couponid")) : 0;
        String couponNo = params.get("couponno");
        if (couponId == 0 && empty(couponNo)) {
            return error(response, BAD_REQUEST, "请输入券码");
        }
        OQWQueueCouponDetail coupon = ShopContentStore.findCoupon(content, couponId, couponNo);
        if (coupon == null) {
            return error(response, NO_COUPON, "查询不到此券或者为无效券");
        }
        content.usedCoupons.add(coupon.couponId);
        ok(response).content = new OQWVerifyCouponDetail();
        response.content.vipLevel = coupon.vipLevel;
        response.content.userTags = coupon.userTags == null ? new String[0] : coupon.userTags;
        response.content.userPicUrl = "";
        return reply(response);
    }

    private static DPObject writeOffDeal(ShopContentStore.Content content, String orderViewId) {
        OQWDealWriteOffResponse response = new OQWDealWriteOffResponse();
        ShopContentStore.Deal deal = orderViewId == null ? null : content.deals.get(orderViewId);
        if (deal == null) {
            return error(response, BAD_REQUEST, "该订单没有可核销的团购券");
        }
        if (deal.writeOffTime != 0) {
            return error(response, BAD_REQUEST, "该订单的团购券已核销");
        }
        deal.writeOffTime = System.currentTimeMillis();
        ok(response).result = true;
        response.orderViewId = orderViewId;
        response.dealOrderId = deal.dealOrderId;
        response.dealName = deal.dealName;
        response.writeOffTime = deal.writeOffTime;
        return reply(response);
    }

    /** Where the app uploads recordings and audio: the file storage's bucket, the queue app's folder, a signed policy. */
    private static OQWUploadS3ParamDetail uploadParam() {
        OQWUploadS3ParamDetail param = new OQWUploadS3ParamDetail();
        param.host = UploadServer.host();
        param.filePath = UploadServer.BUCKET;
        param.uploadDir = "queue";
        param.aWSAccessKeyId = UploadServer.ACCESS_KEY;
        param.policy = UploadServer.policy(param.uploadDir);
        param.signature = UploadServer.sign(param.policy);
        return param;
    }

    private static DPObject voicePackets(ShopContentStore.Content content) {
        List<DPObject> packets = new ArrayList<>();
        for (OQWCallNoVoiceItem packet : content.voicePackets.values()) {
            packet.status = packet.voicePacketId == content.selectedVoicePacket ? 1 : 0;
            packets.add(packet.toDPObject());
        }
        OQWCallNoVoiceDetail detail = new OQWCallNoVoiceDetail();
        detail.voicePacketCountLimit = ShopContentStore.VOICE_PACKET_LIMIT;
        DPObject detailObject = detail.toDPObject().edit().putArray("VoicePacket", packets.toArray(new DPObject[0])).generate();
        return reply(ok(new OQWCallNoVoiceResponse())).edit().putObject("Content", detailObject).generate();
    }

    private static DPObject updateVoicePacket(ShopContentStore.Content content, String json) {
        OQWCallNoVoiceItem item = parse(json, OQWCallNoVoiceItem.class);
        OQWUpdateCallNoVoiceResponse response = new OQWUpdateCallNoVoiceResponse();
        if (item == null || item.voicePacketContent == null) {
            return error(response, BAD_REQUEST, "参数错误");
        }
        if (empty(item.voicePacketName)) {
            return error(response, BAD_REQUEST, "请输入语音包名称");
        }
        if (item.voicePacketId > 0 && !content.voicePackets.containsKey(item.voicePacketId)) {
            return error(response, BAD_REQUEST, "语音包不存在");
        }
        if (item.voicePacketId <= 0) {
            if (content.voicePackets.size() >= ShopContentStore.VOICE_PACKET_LIMIT) {
                return error(response, BAD_REQUEST, "语音包数量已达上限");
            }
            item.voicePacketId = (int) ShopContentStore.IDS.incrementAndGet();
        }
        if (item.status == 1) {
            content.selectedVoicePacket = item.voicePacketId;
        }
        content.voicePackets.put(item.voicePacketId, item);
        ok(response).content = new OQWUpdateCallNoVoiceDetail();
        response.content.voicePacketId = item.voicePacketId;
        response.content.voicePacketName = item.voicePacketName;
        return reply(response);
    }

    private static DPObject messages(ShopContentStore.Content content, Map<String, String> params) {
        int pageNum = number(params.get("pageNum"));
        int pageSize = number(params.get("pageSize"));
        int type = number(params.get("type"));
        int status = number(params.get("status"));
        if (pageNum < 1 || pageSize < 1) {
            return error(new OQWGetMessageListResponse(), BAD_REQUEST, "参数错误");
        }
        // Newest first; type and status 0 take every message.
        List<OQWMessageDetail> found = new ArrayList<>();
        for (OQWMessageDetail message : content.messages) {
            if ((type == 0 || message.type == type) && (status == 0 || message.status == status)) {
                found.add(message);
            }
        }
        OQWMessageDetailResult page = new OQWMessageDetailResult();
        page.pageNum = pageNum;
        page.pageSize = pageSize;
        page.total = found.size();
        page.totalPage = (found.size() + pageSize - 1) / pageSize;
        int from = Math.min(found.size(), (pageNum - 1) * pageSize);
        List<OQWMessageDetail> onPage = found.subList(from, Math.min(found.size(), from + pageSize));
        DPObject pageObject = page.toDPObject().edit()
                .putArray("MessageList", objects(onPage, OQWMessageDetail::toDPObject)).generate();
        return reply(ok(new OQWGetMessageListResponse())).edit().putObject("MessageListDetailResult", pageObject).generate();
    }

    private static DPObject updateMessage(ShopContentStore.Content content, Map<String, String> params) {
        long id = number(params.get("messageId"));
        int status = number(params.get("status"));
        if (status != 1 && status != 2) {
            return error(new OQWResponse(), BAD_REQUEST, "参数错误");
        }
        for (OQWMessageDetail message : content.messages) {
            if (message.messageId == id) {
                message.status = status;
                return reply(ok(new OQWResponse()));
            }
        }
        return error(new OQWResponse(), BAD_REQUEST, "消息不存在");
    }

    private static DPObject silentLogin(Map<String, String> params) {
        String serial = params.get("sncode");
        String login = serial == null ? null : ShopContentStore.DEVICES.get(serial);
        String requestCode = params.get("requestCode");
        // The request code is the one issued to this device, once, and the user confirmed it (the verification's response).
        if (login == null || requestCode == null || !AUTH_CODES.remove(serial, requestCode)
                || !com.meituan.android.yoda.YodaConfirm.verified(requestCode, params.get("responsecode"))) {
            return error(new OQWSilentLoginResponse(), BAD_REQUEST, "验证失败，请重试");
        }
        String token = UUID.randomUUID().toString();
        QueueServerStore.signedIn(token, login);
        QueueServerStore.Shop shop = QueueServerStore.shopOfLogin(login);
        OQWSilentLoginResponse response = ok(new OQWSilentLoginResponse());
        response.content = new OQWSilentLoginDetail();
        response.content.silentLoginToken = token;
        response.content.tokenExpireTime = System.currentTimeMillis() + TOKEN_LIFE;
        response.content.dpShopId = shop.shopId;
        response.content.firstUse = shop.open ? 0 : 1;
        return reply(response);
    }

    /** The published release of an app, or (none published) one of version 0 that no installed app is older than. */
    private static OQWQueueVersionMsg release(String app) {
        OQWQueueVersionMsg release = ShopContentStore.RELEASES.get(app);
        if (release == null) {
            release = new OQWQueueVersionMsg();
            release.versionName = "";
            release.androidNote = "";
            release.androidDownloadURL = "";
            release.androidSHA1 = "";
        }
        return release;
    }

    private static OQWPosVersion posRelease() {
        OQWQueueVersionMsg release = release("pos");
        OQWPosVersion version = new OQWPosVersion();
        version.versionCode = release.versionCode;
        version.versionName = release.versionName;
        version.updateNote = release.androidNote;
        return version;
    }

    private static <T extends OQWResponse> T ok(T response) {
        response.statusCode = QueueServerStore.OK;
        return response;
    }

    private static DPObject error(OQWResponse response, int status, String description) {
        response.statusCode = status;
        response.errorDescription = description;
        return reply(response);
    }

    /** The response as a DPObject, with its status and description (some models leave them out). */
    private static DPObject reply(OQWResponse response) {
        return response.toDPObject().edit().putInt("StatusCode", response.statusCode)
                .putString("ErrorDescription", response.errorDescription).generate();
    }

    /** The models as an array (an empty list stays an empty array). */
    private static <T> DPObject[] objects(Collection<T> models, Function<T, DPObject> toObject) {
        List<DPObject> objects = new ArrayList<>();
        for (T model : models) {
            objects.add(toObject.apply(model));
        }
        return objects.toArray(new DPObject[0]);
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
