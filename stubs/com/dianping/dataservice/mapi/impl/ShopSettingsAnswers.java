// Stand-in for the queue server (see QueueServerStore): the shop's settings, table types, period templates, POS tables
// and authority, kept per shop in memory. updateshopconfig (each operatetype the app sends, and misid), updatetips,
// updateshopopenstatus, updatedpshopopenstatus and applydpopen change them; getshopinfoall (through fill),
// getshopinfo and getshopconfig give them back. The rules a save must pass are the server's: a value out of range,
// malformed JSON or an unknown operation is refused with REFUSED and a text the settings screens show; a save the
// shop's role may not make is refused with NO_RIGHT. What comes from outside the app (the platform approving an
// online-queueing application, the back office's period templates, the POS floor plan, the merchant's role rights,
// a VIP shop, the queue screen's ad) enters through the public static calls at the end; a POS table is taken while the
// master POS (MasterPosServer) has an order open on it.
package com.dianping.dataservice.mapi.impl;

import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.upload.UploadServer;
import com.dianping.horai.base.mapimodel.OQWBroadcastItem;
import com.dianping.horai.base.mapimodel.OQWBroadcastSetting;
import com.dianping.horai.base.mapimodel.OQWDisplayWaitingTimeDetail;
import com.dianping.horai.base.mapimodel.OQWDpOpenApply;
import com.dianping.horai.base.mapimodel.OQWQueueShopAuthority;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.OQWShopAuthorityResponse;
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail;
import com.dianping.horai.base.mapimodel.OQWShopConfigResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoDetail;
import com.dianping.horai.base.mapimodel.OQWShopInfoResponse;
import com.dianping.horai.base.mapimodel.OQWShopQrCodeUrlResponse;
import com.dianping.horai.base.mapimodel.OQWShopTableInfo;
import com.dianping.horai.base.mapimodel.OQWShopTableInfoResponse;
import com.dianping.horai.base.mapimodel.OQWShopTableStatusResponse;
import com.dianping.horai.base.mapimodel.OQWShopTableTypeResponse;
import com.dianping.horai.base.mapimodel.OQWTableType;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem;
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplate;
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplateResponse;
import com.dianping.horai.base.mapimodel.OQWVipShopDetail;
import com.dianping.horai.base.mapimodel.OnlineGetQueueOrderConfig;
import com.dianping.horai.base.mapimodel.QrCodeSwitchDetail;
import com.dianping.horai.base.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.base.mapimodel.QueueTableMappingInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.sjst.local.server.MasterPosServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ShopSettingsAnswers {
    /** The shop's role lacks the operate right that the change needs. */
    static final int NO_RIGHT = 1003;
    /** No room for another broadcast (the broadcast screens say so on this code). */
    static final int BROADCAST_LIMIT = 1009;
    static final int MAX_BROADCASTS = 20;
    /** The longest prompt text, as the prompt screen counts it. */
    static final int MAX_TIPS = 500;
    /** The longest preset remark, as the remark dialog counts it. */
    static final int MAX_REMARK = 12;
    /** The role rights the app asks about, with the levels of AuthorityLeaveManager (0 none, 1 read, 2 operate). */
    static final String[] RIGHTS = {"time_table_auth", "promotion", "user_queue_limit", "online_switch",
            "show_table_online", "operate_printer_qr_code", "add_mis_enable"};
    static final int OPERATE = 2;
    private static final Pattern TIME = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");
    private static final Gson GSON = new Gson();

    /** One shop's settings as the server keeps them. */
    static final class Settings {
        final OQWShopInfoDetail info = new OQWShopInfoDetail();
        final OQWShopConfigDetail config = new OQWShopConfigDetail();
        final List<OQWBroadcastItem> broadcasts = new ArrayList<>();
        int lastBroadcastId;
        /** Table types below 20 (updatetabletype) and time-period types, 20 and up (savecustomtabletype). */
        final List<OQWTableType> tableTypes = new ArrayList<>();
        final List<OQWTableType> periodTypes = new ArrayList<>();
        final List<OQWTimePeriodTemplate> templates = new ArrayList<>();
        final Map<String, Integer> rights = new LinkedHashMap<>();
        final List<OQWShopTableInfo> tables = new ArrayList<>();
        final List<QueueTableMappingInfo> mappings = new ArrayList<>();
        /** Settings no field of the config carries back (take-number confirmation, distance limits), by name. */
        final Map<String, String> kept = new HashMap<>();
    }

    private static final Map<Integer, Settings> SETTINGS = new ConcurrentHashMap<>();

    private ShopSettingsAnswers() {
    }

    /** A new shop: nothing set yet, as the server opens it. */
    private static Settings settings(QueueServerStore.Shop shop) {
        return SETTINGS.computeIfAbsent(shop.shopId, id -> {
            Settings s = new Settings();
            s.info.shopId = id;
            s.info.name = shop.shopName;
            s.info.url = "https://queue.example/shop/" + id;
            s.info.open = 1;
            s.info.takeNoPattern = 2;
            s.info.tipsContent = "";
            // The app's own defaults (model.ShopInfo): sync orders and beat every 5 s.
            s.info.syncOrderTime = 5;
            s.info.heartBeatTime = 5;
            OQWShopConfigDetail c = s.config;
            c.queueStartNum = 1;
            c.queueSkipNum = -1;
            c.callNumberTimes = 1;
            c.supportonline = 1;
            c.showTableOnline = true;
            c.addMisEnable = true;
            c.orderRemarks = new String[0];
            c.displayWaitingTimeDetail = new OQWDisplayWaitingTimeDetail();
            c.displayWaitingTimeDetail.displayWaitingTime = 1;
            c.dpOpenApply = new OQWDpOpenApply(0, 0);
            c.qrCodeSwitchDetail = new QrCodeSwitchDetail();
            c.qrCodeSwitchDetail.isSwitchOpen = 1;
            c.qrCodeSwitchDetail.switchEnable = 1;
            c.onlineOrderConfig = new OnlineGetQueueOrderConfig();
            c.queueAutoResetConfig = new QueueOrderAutoResetConfig();
            c.queueAutoResetConfig.resetTimes = new String[0];
            c.broadcastSetting = new OQWBroadcastSetting();
            c.broadcastSetting.chosenItemIds = new int[0];
            c.oQWVipShopDetail = new OQWVipShopDetail();
            // No MIS number until one is bound (updateshopconfig misid).
            c.misId = "";
            // A shop owner's own shop: every right to operate.
            for (String right : RIGHTS) {
                s.rights.put(right, OPERATE);
            }
            return s;
        });
    }

    /** The answer to a request of this part, or null when it is not one. */
    static DPObject answer(QueueServerStore.Shop shop, String api, Map<String, String> params, List<NameValuePair> headers) {
        Settings s = settings(shop);
        synchronized (s) {
            try {
                return answer(shop, s, api, params);
            } catch (NumberFormatException | JsonParseException | IllegalStateException | NullPointerException e) {
                // A missing or malformed parameter.
                Log.w("ShopSettingsAnswers", api + ": " + e);
                return refuse("参数错误");
            }
        }
    }

    private static DPObject answer(QueueServerStore.Shop shop, Settings s, String api, Map<String, String> p) {
        switch (api) {
            case "updateshopconfig.oqw":
                return updateShopConfig(s, p);
            case "updatetips.oqw": {
                String tips = p.get("tips") == null ? "" : p.get("tips");
                if (tips.length() > MAX_TIPS) {
                    return refuse("提示语不能超过" + MAX_TIPS + "字");
                }
                s.info.tipsOpen = flag(p.get("open"));
                s.info.tipsContent = tips;
                return ok();
            }
            case "updateshopopenstatus.oqw":
                // The scan-QR self-queueing entry (and the QR on the TV).
                s.info.open = flag(p.get("status"));
                return ok();
            case "applydpopen.oqw": {
                OQWDpOpenApply apply = s.config.dpOpenApply;
                if (s.info.dpOpen == 1 || apply.applyStatus == 2) {
                    return refuse("门店已开通美团/大众点评APP取号");
                }
                if (apply.applyStatus == 1 && System.currentTimeMillis() - apply.applyTime < 15L * 24 * 3600 * 1000) {
                    return refuse("已申请，请耐心等待客服专员联系");
                }
                s.config.dpOpenApply = new OQWDpOpenApply(1, System.currentTimeMillis());
                // The page shows the server's word on success.
                OQWResponse response = new OQWResponse();
                response.statusCode = QueueServerStore.OK;
                response.errorDescription = "申请成功，客服专员将在工作日2日内联系您";
                return response.toDPObject();
            }
            case "updatedpshopopenstatus.oqw": {
                if (level(s, "online_switch") < OPERATE) {
                    return noRight();
                }
                int status = flag(p.get("status"));
                if (status == 1 && s.info.dpOpen != 1 && s.config.dpOpenApply.applyStatus != 2) {
                    return refuse("门店尚未开通美团/大众点评APP取号，请先申请");
                }
                OnlineGetQueueOrderConfig online = GSON.fromJson(p.get("onlineorderconfig"), OnlineGetQueueOrderConfig.class);
                if (online == null || online.limitType < 0 || online.limitType > 4) {
                    return refuse("线上取号配置错误");
                }
                s.info.dpOpen = status;
                s.config.onlineOrderConfig = online;
                s.config.supportonline = flag(p.get("supportonline"));
                return ok();
            }
            case "getqrcodeurl.oqw": {
                OQWShopQrCodeUrlResponse response = new OQWShopQrCodeUrlResponse();
                response.statusCode = QueueServerStore.OK;
                // The poster: a QR code of the shop's take-number link, a picture on the file storage.
                response.qrCodeUrl = UploadServer.put("qrcode/" + shop.shopId + ".png", qrPng(s.info.url), "image/png");
                return response.toDPObject();
            }
            case "getshopinfo.oqw": {
                OQWShopInfoResponse response = new OQWShopInfoResponse();
                response.statusCode = QueueServerStore.OK;
                response.content = info(s);
                return response.toDPObject();
            }
            case "getshopconfig.oqw": {
                OQWShopConfigResponse response = new OQWShopConfigResponse();
                response.statusCode = QueueServerStore.OK;
                response.content = copy(s.config, OQWShopConfigDetail.class);
                return response.toDPObject();
            }
            case "getshopauthority.oqw": {
                List<OQWQueueShopAuthority> list = new ArrayList<>();
                for (Map.Entry<String, Integer> right : s.rights.entrySet()) {
                    OQWQueueShopAuthority authority = new OQWQueueShopAuthority();
                    authority.authorityCode = right.getKey();
                    authority.authorityLeave = right.getValue();
                    list.add(authority);
                }
                OQWShopAuthorityResponse response = new OQWShopAuthorityResponse();
                response.statusCode = QueueServerStore.OK;
                response.queueShopAuthorityList = list.toArray(new OQWQueueShopAuthority[0]);
                return withList(response.toDPObject(), "queueShopAuthorityList");
            }
            default:
                return tableAnswer(s, api, p);
        }
    }

    /** A QR code of the text, as a PNG picture. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Table types, period templates and the POS tables bound to table types. */
    private static DPObject tableAnswer(Settings s, String api, Map<String, String> p) {
        switch (api) {
            case "updatetabletype.oqw": {
                OQWTableType[] types = GSON.fromJson(p.get("tabletypelist"), OQWTableType[].class);
                if (types == null) {
                    return refuse("桌型不可为空");
                }
                List<Integer> seen = new ArrayList<>();
                for (OQWTableType type : types) {
                    String wrong = wrongTableType(type);
                    if (wrong == null && (type.type <= 0 || type.type >= 20 || seen.contains(type.type))) {
                        wrong = "桌型编号错误";
                    }
                    if (wrong != null) {
                        return refuse(wrong);
                    }
                    seen.add(type.type);
                }
                s.tableTypes.clear();
                s.tableTypes.addAll(Arrays.asList(types));
                return ok();
            }
            case "savecustomtabletype.oqw": {
                if (level(s, "time_table_auth") < OPERATE) {
                    return noRight();
                }
                OQWTableType type = GSON.fromJson(p.get("tabletypeinfo"), OQWTableType.class);
                if (type == null || type.type < 20) {
                    return refuse("分时段桌型编号错误");
                }
                OQWTableType old = null;
                for (OQWTableType each : s.periodTypes) {
                    if (each.type == type.type) {
                        old = each;
                    }
                }
                if (type.status == -1) {
                    // Deleted from the table type list.
                    if (old == null) {
                        return refuse("桌型不存在");
                    }
                    s.periodTypes.remove(old);
                    return ok();
                }
                String wrong = wrongTableType(type);
                if (wrong == null && template(s, type.periodTemplateId) == null) {
                    wrong = "请选择取号市别";
                }
                if (wrong != null) {
                    return refuse(wrong);
                }
                type.timePeriodTemplate = null;
                if (old != null) {
                    s.periodTypes.set(s.periodTypes.indexOf(old), type);
                } else {
                    s.periodTypes.add(type);
                }
                return ok();
            }
            case "getcustomtabletype.oqw": {
                // Each time-period type with its template.
                List<OQWTableType> list = new ArrayList<>();
                for (OQWTableType type : s.periodTypes) {
                    OQWTableType copy = copy(type, OQWTableType.class);
                    copy.timePeriodTemplate = copy(template(s, type.periodTemplateId), OQWTimePeriodTemplate.class);
                    list.add(copy);
                }
                OQWShopTableTypeResponse response = new OQWShopTableTypeResponse();
                response.statusCode = QueueServerStore.OK;
                response.tableTypeList = list.toArray(new OQWTableType[0]);
                return withList(response.toDPObject(), "tableTypeList");
            }
            case "gettimeperiodtemplatelist.oqw": {
                OQWTimePeriodTemplateResponse response = new OQWTimePeriodTemplateResponse();
                response.statusCode = QueueServerStore.OK;
                response.templateList = s.templates.toArray(new OQWTimePeriodTemplate[0]);
                return withList(response.toDPObject(), "templateList");
            }
            case "getshoptableinfo.oqw": {
                OQWShopTableInfoResponse response = new OQWShopTableInfoResponse();
                response.shopTableInfoList = tables(s);
                response.shopTableMappingList = s.mappings.toArray(new QueueTableMappingInfo[0]);
                return withOk(withList(withList(response.toDPObject(), "shopTableInfoList"), "shopTableMappingList"));
            }
            case "getshoptablestatus.oqw": {
                OQWShopTableStatusResponse response = new OQWShopTableStatusResponse();
                response.shopTableStatusList = tables(s);
                return withOk(withList(response.toDPObject(), "shopTableStatusList"));
            }
            case "updatequeuetablemapping.oqw": {
                QueueTableMappingInfo[] mappings = GSON.fromJson(p.get("tableMappingList"), QueueTableMappingInfo[].class);
                if (mappings == null) {
                    return refuse("桌台绑定不可为空");
                }
                for (QueueTableMappingInfo mapping : mappings) {
                    if (table(s, mapping.tableId) == null) {
                        return refuse("桌台不存在");
                    }
                }
                s.mappings.clear();
                s.mappings.addAll(Arrays.asList(mappings));
                return ok();
            }
            default:
                return null;
        }
    }

    /** updateshopconfig: one setting a request, named by its operatetype (misid has none). */
    private static DPObject updateShopConfig(Settings s, Map<String, String> p) {
        String op = p.containsKey("operatetype") ? p.get("operatetype") : p.get("operateType");
        if (op == null && p.containsKey("misid")) {
            op = "misid";
        }
        OQWShopConfigDetail c = s.config;
        switch (op == null ? "" : op) {
            case "1010":
            case "1011":
            case "1012":
                return broadcast(s, op, GSON.fromJson(p.get("broadcastitem"), OQWBroadcastItem.class));
            case "1020": {
                int times = Integer.parseInt(p.get("callnumbertimes"));
                if (times < 1 || times > 3) {
                    return refuse("叫号次数须为1至3次");
                }
                c.callNumberTimes = times;
                return ok();
            }
            case "1030":
                c.displayWaitingTimeDetail.displayWaitingTime = flag(p.get("displayWaitingTime"));
                return ok();
            case "1040": {
                int pattern = Integer.parseInt(p.get("takenopattern"));
                if (pattern != 1 && pattern != 2) {
                    return refuse("取号界面显示方式错误");
                }
                s.info.takeNoPattern = pattern;
                return ok();
            }
            case "1060": {
                OQWVipShopDetail vip = GSON.fromJson(p.get("queuevipconfig"), OQWVipShopDetail.class);
                if (vip.minPeopleCount < 1 || vip.minPeopleCount > vip.maxPeopleCount || vip.couponCount < 1 || vip.couponCount > 20) {
                    return refuse("VIP免排队设置错误");
                }
                c.oQWVipShopDetail.minPeopleCount = vip.minPeopleCount;
                c.oQWVipShopDetail.maxPeopleCount = vip.maxPeopleCount;
                c.oQWVipShopDetail.couponCount = vip.couponCount;
                return ok();
            }
            case "1070":
                if (c.qrCodeSwitchDetail.switchEnable != 1) {
                    return refuse("门店暂不支持小票二维码");
                }
                c.qrCodeSwitchDetail.isSwitchOpen = flag(p.get("qrcodeswitch"));
                return ok();
            case "1080": {
                OQWBroadcastSetting setting = GSON.fromJson(p.get("broadcastsetting"), OQWBroadcastSetting.class);
                if (setting.chosenItemIds == null) {
                    setting.chosenItemIds = new int[0];
                }
                c.broadcastSetting = setting;
                return ok();
            }
            case "1090": {
                String[] remarks = GSON.fromJson(p.get("orderremarks"), String[].class);
                for (String remark : remarks) {
                    if (remark == null || remark.isEmpty()) {
                        return refuse("备注不可为空");
                    }
                    if (remark.length() > MAX_REMARK) {
                        return refuse("备注不能超过" + MAX_REMARK + "字");
                    }
                }
                c.orderRemarks = remarks;
                return ok();
            }
            case "1100": {
                QueueOrderAutoResetConfig reset = GSON.fromJson(p.get("queueresetconfig"), QueueOrderAutoResetConfig.class);
                String[] times = reset.resetTimes == null ? new String[0] : reset.resetTimes;
                if (times.length > 2) {
                    return refuse("每天最多设置两个归零时间");
                }
                if (reset.autoReset && times.length == 0) {
                    return refuse("请设置归零时间");
                }
                for (String time : times) {
                    if (time == null || !TIME.matcher(time).matches()) {
                        return refuse("归零时间格式错误");
                    }
                }
                reset.resetTimes = times;
                c.queueAutoResetConfig = reset;
                return ok();
            }
            case "1200": {
                int skip = Integer.parseInt(p.get("skipdelay"));
                int limit = p.containsKey("candelaylimit") ? Integer.parseInt(p.get("candelaylimit")) : c.canDelayLimit;
                if (skip < 0 || skip > 10) {
                    return refuse("过号延后桌数须为0至10桌");
                }
                if (limit < 0 || limit > 30) {
                    return refuse("最多可延号桌数须为0至30桌");
                }
                c.skipCallNum = skip;
                c.canDelayLimit = limit;
                return ok();
            }
            case "1210": {
                int start = Integer.parseInt(p.get("queueStartNum"));
                int skip = Integer.parseInt(p.get("queueSkipNum"));
                if (start < 1 || start > 9999) {
                    return refuse("起始号码须为1至9999");
                }
                if (skip == 0 || skip < -1 || skip > 9) {
                    return refuse("跳过数字须为1至9");
                }
                c.queueStartNum = start;
                c.queueSkipNum = skip;
                c.tableZeroSet = flag(p.get("tablezeroset"));
                return ok();
            }
            case "1230":
                c.tvTmplConfigId = Long.parseLong(p.get("tvtmplconfigid"));
                return ok();
            case "1240": {
                if (level(s, "user_queue_limit") < OPERATE) {
                    return noRight();
                }
                int limit = Integer.parseInt(p.get("userlimitstatus"));
                if (limit < 0) {
                    return refuse("取号数量限制错误");
                }
                c.userLimitStatus = limit;
                return ok();
            }
            case "1300":
                c.isMultiLoginOpen = flag(p.get("multiloginswitch"));
                return ok();
            case "1500":
                return keep(s, "queueDistance", p.get("queueDistance"));
            case "1600":
                return keep(s, "takeNoConfirm", p.get("takeNoConfirm"));
            case "misid": {
                if (!c.addMisEnable || level(s, "add_mis_enable") < 1) {
                    return noRight();
                }
                String mis = p.get("misid").trim();
                if (mis.isEmpty()) {
                    return refuse("请输入MIS号");
                }
                c.misId = mis;
                return ok();
            }
            default:
                return refuse("不支持的设置");
        }
    }

    /**
     * 1010 adds a broadcast (the server gives it its id), 1011 changes one, 1012 deletes one. The
     * library items (ids -1, -2) come from the app (getDefaultBroadcasts), not from here.
     */
    private static DPObject broadcast(Settings s, String op, OQWBroadcastItem item) {
        OQWBroadcastItem old = null;
        for (OQWBroadcastItem each : s.broadcasts) {
            if (each.broadcastId == item.broadcastId) {
                old = each;
            }
        }
        if ("1010".equals(op)) {
            if (s.broadcasts.size() >= MAX_BROADCASTS) {
                return QueueServerStore.refuse(new OQWResponse(), BROADCAST_LIMIT, "无法添加更多广播");
            }
            if (item.broadcastTitle == null || item.broadcastTitle.isEmpty()) {
                return refuse("请输入广播标题");
            }
            item.broadcastId = ++s.lastBroadcastId;
            s.broadcasts.add(item);
            return ok();
        }
        if (old == null && "1012".equals(op) && item.broadcastId < 0) {
            return ok(); // a library item (negative id) is the app's own, none is stored here
        }
        if (old == null) {
            return refuse("广播不存在");
        }
        if ("1012".equals(op)) {
            s.broadcasts.remove(old);
        } else {
            s.broadcasts.set(s.broadcasts.indexOf(old), item);
        }
        return ok();
    }

    /** getshopinfoall: the shop's info and config as stored, with its broadcasts and table types. */
    static void fill(QueueServerStore.Shop shop, OQWShopInfoAllResponse response) {
        Settings s = settings(shop);
        synchronized (s) {
            response.oQWShopInfoDetail = info(s);
            OQWShopConfigDetail config = copy(s.config, OQWShopConfigDetail.class);
            config.broadcastList = copy(s.broadcasts.toArray(new OQWBroadcastItem[0]), OQWBroadcastItem[].class);
            response.oQWShopConfigDetail = config;
        }
    }

    private static OQWShopInfoDetail info(Settings s) {
        OQWShopInfoDetail info = copy(s.info, OQWShopInfoDetail.class);
        info.tableTypeList = copy(s.tableTypes.toArray(new OQWTableType[0]), OQWTableType[].class);
        return info;
    }

    /** The shop's multi-login switch (1 on). */
    static int multiLogin(QueueServerStore.Shop shop) {
        Settings s = settings(shop);
        synchronized (s) {
            return s.config.isMultiLoginOpen;
        }
    }

    /** Whether the shop takes numbers through the consumer apps (1 on). */
    static int dpOpen(QueueServerStore.Shop shop) {
        Settings s = settings(shop);
        synchronized (s) {
            return s.info.dpOpen;
        }
    }

    private static String wrongTableType(OQWTableType type) {
        if (type.tableName == null || type.tableName.isEmpty()) {
            return "桌型名称不可为空";
        }
        if (type.min < 1 || type.max > 99 || type.min > type.max) {
            return "请输入正确的就餐人数";
        }
        return null;
    }

    private static OQWTimePeriodTemplate template(Settings s, int templateId) {
        for (OQWTimePeriodTemplate template : s.templates) {
            if (template.templateId == templateId) {
                return template;
            }
        }
        return null;
    }

    private static OQWShopTableInfo table(Settings s, String tableId) {
        for (OQWShopTableInfo table : s.tables) {
            if (table.tableId.equals(tableId)) {
                return table;
            }
        }
        return null;
    }

    /** The POS tables with their status as the app reads it: 1 free, 2 taken (the master POS has an order open on it). */
    private static OQWShopTableInfo[] tables(Settings s) {
        OQWShopTableInfo[] tables = copy(s.tables.toArray(new OQWShopTableInfo[0]), OQWShopTableInfo[].class);
        for (OQWShopTableInfo table : tables) {
            MasterPosServer.Table pos = table.tableId.matches("[0-9]{1,18}") ? MasterPosServer.table(Long.parseLong(table.tableId)) : null;
            table.status = pos != null && pos.orderId != null ? 2 : 1;
        }
        return tables;
    }

    private static int level(Settings s, String right) {
        Integer level = s.rights.get(right);
        return level == null ? 0 : level;
    }

    private static DPObject keep(Settings s, String name, String json) {
        if (json == null || !json.trim().startsWith("{")) {
            return refuse("参数错误");
        }
        s.kept.put(name, json);
        return ok();
    }

    /** "1" on, anything else ("0") off. */
    private static int flag(String value) {
        return "1".equals(value) ? 1 : 0;
    }

    private static <T> T copy(T value, Class<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJson(value), type);
    }

    /** The models archive an empty list as none; the server sends an empty list. */
    private static DPObject withList(DPObject answer, String name) {
        return answer.getArray(name) != null ? answer : answer.edit().putArray(name, new DPObject[0]).generate();
    }

    /** The table answers' models leave the status out of their archive; the server sends it. */
    private static DPObject withOk(DPObject answer) {
        return answer.edit().putInt("StatusCode", QueueServerStore.OK).generate();
    }

    private static DPObject ok() {
        OQWResponse response = new OQWResponse();
        response.statusCode = QueueServerStore.OK;
        return response.toDPObject();
    }

    private static DPObject refuse(String text) {
        return QueueServerStore.refuse(new OQWResponse(), QueueServerStore.REFUSED, text);
    }

    private static DPObject noRight() {
        return QueueServerStore.refuse(new OQWResponse(), NO_RIGHT, "暂无修改权限，请联系管理员");
    }

    // ---- The outside world: plain calls a test or a run makes. ----

    /** The platform approves the shop's application to take numbers through the consumer apps. */
    public static void approveConsumerQueue(int shopId) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            s.config.dpOpenApply = new OQWDpOpenApply(2, System.currentTimeMillis());
        }
    }

    /**
     * The back office gives the shop a period template (a sitting such as lunch) from timeBegin to timeEnd ("HH:mm"),
     * every day; returns its id.
     */
    public static int addPeriodTemplate(int shopId, String name, String timeBegin, String timeEnd) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            OQWTimePeriodConfigItem period = new OQWTimePeriodConfigItem();
            period.timeBegin = timeBegin;
            period.timeEnd = timeEnd;
            period.extTime = "0";
            period.weekdayBits = new int[]{1, 1, 1, 1, 1, 1, 1};
            OQWTimePeriodConfig config = new OQWTimePeriodConfig();
            config.allTime = 1;
            config.periods = new OQWTimePeriodConfigItem[]{period};
            OQWTimePeriodTemplate template = new OQWTimePeriodTemplate();
            template.templateId = s.templates.size() + 1;
            template.templateName = name;
            template.displayName = name;
            template.dpShopIdList = new int[]{shopId};
            template.timePeriodConfigList = new OQWTimePeriodConfig[]{config};
            s.templates.add(template);
            return template.templateId;
        }
    }

    /** The shop's POS floor plan gets a table (a tableId of a table on the master POS shares its open orders). */
    public static void addShopTable(int shopId, String areaId, String areaName, String tableId, String tableName, int seats) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            OQWShopTableInfo table = new OQWShopTableInfo();
            table.areaId = areaId;
            table.areaName = areaName;
            table.tableId = tableId;
            table.tableName = tableName;
            table.seats = seats;
            s.tables.add(table);
        }
    }

    /** The platform makes the shop a VIP shop (VIP免排队: coupons for VIP guests to skip the queue). */
    public static void makeVipShop(int shopId) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            s.config.oQWVipShopDetail.isVip = 1;
        }
    }

    /** The back office publishes the queue screen's daily ad: its picture and the page a tap opens (null: none). */
    public static void publishQueueAd(int shopId, String pictureUrl, String link) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            s.config.queueAppStartAd = pictureUrl;
            s.config.queueAppStartAdLink = link;
        }
    }

    /** The merchant account's role right on this shop: 0 none, 1 read, 2 operate. */
    public static void setRight(int shopId, String right, int level) {
        Settings s = settings(shop(shopId));
        synchronized (s) {
            s.rights.put(right, level);
        }
    }

    private static QueueServerStore.Shop shop(int shopId) {
        QueueServerStore.Shop shop = QueueServerStore.shopOfId(shopId);
        if (shop == null) {
            throw new IllegalArgumentException("no shop " + shopId);
        }
        return shop;
    }
}
