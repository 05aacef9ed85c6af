/*
 * Holds one shop's queue configuration in memory and persists it as a single serialized response
 * object in preferences, keyed by the shop id. Data enters either from a server response through
 * saveShopConfig or from storage through loadShopConfig, and both paths fan the response out into
 * the cached fields through setShopConfigDetail. Setters that change a cached part call
 * resaveShopConfig, which rebuilds a whole response from those fields and saves it back through
 * the same path. Most per-device settings are separate preference entries whose keys carry a
 * "_<shopId>" suffix, so every read and write depends on getShopId resolving first.
 */
package com.dianping.horai.manager.config;

import static android.content.Context.MODE_PRIVATE;
import static com.dianping.horai.utils.BusinessUtilKt.convertOnlineTableTypetoTableTypeInfo;
import static com.dianping.horai.utils.CommonUtilsKt.app;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.dataservice.TableDataService;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.QRCodesManager;
import com.dianping.horai.mapimodel.OQWAppConfigResponse;
import com.dianping.horai.mapimodel.OQWBroadcastSetting;
import com.dianping.horai.mapimodel.OQWDisplayWaitingTimeDetail;
import com.dianping.horai.mapimodel.OQWPosVersion;
import com.dianping.horai.mapimodel.OQWPromotionDetail;
import com.dianping.horai.mapimodel.OQWQueueTemplatePrint;
import com.dianping.horai.mapimodel.OQWQueueVersionMsg;
import com.dianping.horai.mapimodel.OQWShopConfigDetail;
import com.dianping.horai.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.mapimodel.OQWShopInfoDetail;
import com.dianping.horai.mapimodel.OQWTableType;
import com.dianping.horai.mapimodel.OQWUploadS3ParamDetail;
import com.dianping.horai.mapimodel.OQWVipShopDetail;
import com.dianping.horai.mapimodel.OnlineGetQueueOrderConfig;
import com.dianping.horai.mapimodel.QrCodeSwitchDetail;
import com.dianping.horai.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.mapimodel.QueueShopRecommandInfo;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.TableDataInfo;
import com.dianping.horai.model.TableTypeInfo;
import com.dianping.horai.printer.PrintBitmapCacheUtils;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.utils.printer.PrintTemplateCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built manager.
     */
    private static volatile ShopConfigManager instance;

    private OQWShopInfoDetail infoDetail;
    private OQWShopConfigDetail configDetail;
    private OQWBroadcastSetting broadcastSetting;  //广播设置
    private OQWPromotionDetail promotionDetail;
    private OQWUploadS3ParamDetail uploadParam;  //上传语音的地址
    private OQWQueueVersionMsg queueVersionMsg;
    private OQWPosVersion posVersion;
    private String voiceFileUrl;  //语音文件下载地址
    private OQWQueueTemplatePrint templatePrint;
    private List<String> remarkList;
    private QueueShopRecommandInfo shopRecommandInfo;
    private OQWVipShopDetail vipShopDetail;
    private QrCodeSwitchDetail qrCodeSwitchDetail;
    private OnlineGetQueueOrderConfig onlineGetQueueOrderConfig;
    private QueueOrderAutoResetConfig orderAutoResetConfig;
    /**
     * Cached table types, filled by setShopConfigDetail, setTableList and getTableList. The list
     * is cleared and refilled in place and never reassigned, so a reference returned by
     * getTableList sees later updates.
     */
    private List<TableTypeInfo> tableTypeInfoList = new ArrayList<>();

    private String shopName;
    private int shopId;
    /**
     * Reset to 0 by clearShopConfig together with isClientLogin.
     */
    public int clientShopId;
    private boolean isClientLogin;
    /**
     * Status code of the last saved or loaded response; resaveShopConfig writes it back into the
     * rebuilt response, and loadShopConfig only applies a stored response whose code is 2000.
     */
    private int status = 0;
    /**
     * Kept only in memory; no method here writes it to preferences.
     */
    private List<PromotionInfo> promotionMap = new ArrayList<>();
    public List<TableDataInfo> typeData = new ArrayList<>();


    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each building one.
     */
    public static ShopConfigManager getInstance() {
        if (instance == null) {
            synchronized (ShopConfigManager.class) {
                if (instance == null) {
                    instance = new ShopConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor loads any stored configuration right away, so the first getInstance call
     * already reads preferences for the current shop id.
     */
    private ShopConfigManager() {
        remarkList = new ArrayList<>();
        loadShopConfig();
    }

    /**
     * Returns false without touching storage when no shop id is known; otherwise it reloads the
     * stored response and reports whether it had status 2000.
     */
    public boolean hasShopConfig() {
        int shopId = getShopId();
        return shopId == 0 ? false : loadShopConfig();
    }

    /**
     * Fields are updated before the response is written, and getConfigSp reads the shop id that
     * setShopConfigDetail may just have changed, so the response is stored under its own shop's
     * key.
     */
    public void saveShopConfig(OQWShopInfoAllResponse config) {
        status = config.statusCode;

        setShopConfigDetail(config);

        PreferencesUtils.putObject(app(), getConfigSp(), config);
    }

    //补充保存某些部分数据
    public void resaveShopConfig() {
        // Rebuilds a full response from the cached fields, so any edit made through a setter is
        // saved together with all the other parts.
        OQWShopInfoAllResponse wholeConfig = new OQWShopInfoAllResponse();

        // getConfigDetail builds a default detail with empty sub-objects when none is cached, so
        // the assignments below never dereference null.
        if (configDetail == null) {
            configDetail = getConfigDetail();
        }
        // These six sub-objects are copied from their own fields into configDetail, because
        // setters such as setQrCodeSwitchDetail only replace the field.
        configDetail.broadcastSetting = broadcastSetting;
        configDetail.oQWVipShopDetail = vipShopDetail;
        configDetail.queueShopRecommandInfo = shopRecommandInfo;
        configDetail.qrCodeSwitchDetail = qrCodeSwitchDetail;
        configDetail.queueAutoResetConfig = orderAutoResetConfig;
        configDetail.onlineOrderConfig = onlineGetQueueOrderConfig;
        wholeConfig.oQWShopConfigDetail = configDetail;

        // getInfoDetail creates an empty detail with a five-slot table array when none is cached.
        if (infoDetail == null) {
            infoDetail = getInfoDetail();
        }
        infoDetail.shopId = shopId;
        infoDetail.name = shopName;
        wholeConfig.oQWShopInfoDetail = infoDetail;

        wholeConfig.oQWPromotionDetail = promotionDetail;
        wholeConfig.oQWQueueVersionMsg = queueVersionMsg;
        wholeConfig.oQWPosVersion = posVersion;
        wholeConfig.templatePrintDo = templatePrint;

        // A negative shop id forces status 2000; otherwise the last known status is kept, and a
        // response saved without 2000 is skipped by loadShopConfig.
        if (shopId < 0) {
            status = 2000;
        }
        wholeConfig.statusCode = status;
        // Passing through saveShopConfig also re-runs setShopConfigDetail, so the fields are
        // reassigned from the objects just gathered and the table cache and print template are
        // refreshed.
        saveShopConfig(wholeConfig);
    }

    /**
     * Stored under a fixed key with no shop suffix, so one app config is shared by every shop on
     * the device.
     */
    public void saveAppConfig(OQWAppConfigResponse appConfig) {
        PreferencesUtils.putObject(app(), "sp_app_config", appConfig);
        setAppConfigDetail(appConfig);
    }

    /**
     * Nothing is read while the shop id is 0 or negative. A stored response is applied only when
     * its status code is 2000; any other code still updates the status field but leaves the cached
     * detail untouched.
     */
    public boolean loadShopConfig() {
        boolean ret = false;
        if (getShopId() > 0) {
            OQWShopInfoAllResponse wholeConfig = PreferencesUtils.getObject(app(), getConfigSp(),
                OQWShopInfoAllResponse.class);

            if (wholeConfig != null) {
                status = wholeConfig.statusCode;
                if (status == 2000) {
                    setShopConfigDetail(wholeConfig);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * A null info or config part leaves the matching cached fields unchanged, while the promotion,
     * version, POS and template parts are always overwritten, even with null.
     */
    private void setShopConfigDetail(OQWShopInfoAllResponse wholeConfig) {
        if (wholeConfig != null) {
            infoDetail = wholeConfig.oQWShopInfoDetail;
            if (infoDetail != null) {
                setShopId(infoDetail.shopId);
                shopName = infoDetail.name;
                // The table cache is replaced only when the response carries at least one table
                // type; null entries are skipped, and the new list is pushed to TableDataService.
                if (infoDetail.tableTypeList != null && infoDetail.tableTypeList.length > 0) {
                    List<TableTypeInfo> tableTypeList = new ArrayList<>();
                    for (OQWTableType item : infoDetail.tableTypeList) {
                        if (item != null) {
                            tableTypeList.add(convertOnlineTableTypetoTableTypeInfo(item));
                        }
                    }
                    tableTypeInfoList.clear();
                    tableTypeInfoList.addAll(tableTypeList);
                    //更新
                    TableDataService.getInstance().updateTableList(tableTypeInfoList);
                }
            }

            // The six sub-objects are unpacked into their own fields so that their getters and
            // setters can work on them without going through configDetail.
            configDetail = wholeConfig.oQWShopConfigDetail;
            if (configDetail != null) {
                broadcastSetting = configDetail.broadcastSetting;
                vipShopDetail = configDetail.oQWVipShopDetail;
                shopRecommandInfo = configDetail.queueShopRecommandInfo;
                qrCodeSwitchDetail = configDetail.qrCodeSwitchDetail;
                orderAutoResetConfig = configDetail.queueAutoResetConfig;
                onlineGetQueueOrderConfig = configDetail.onlineOrderConfig;

                // Remarks are cleared whenever a config detail is present, so a response without
                // orderRemarks leaves an empty list instead of the old remarks.
                remarkList.clear();
                if (configDetail.orderRemarks != null && configDetail.orderRemarks.length > 0) {
                    Collections.addAll(remarkList, configDetail.orderRemarks);
                }
            }

            promotionDetail = wholeConfig.oQWPromotionDetail;
            queueVersionMsg = wholeConfig.oQWQueueVersionMsg;
            posVersion = wholeConfig.oQWPosVersion;
            templatePrint = wholeConfig.templatePrintDo;

            //更新模板
            if (templatePrint != null && !PrintTemplateCache.templateVersion
                    .equals(templatePrint.templateVersion)) {
                PrintTemplateCache.updateTemplate(templatePrint.templateVersion,
                        templatePrint.template58, templatePrint.template80, templatePrint.content);
                PrintBitmapCacheUtils.update(templatePrint.template58, templatePrint.template80, false);
            }
        }
    }

    /**
     * The voice URL is kept when the response has no voice packet detail, while uploadParam is
     * replaced even with null.
     */
    private void setAppConfigDetail(OQWAppConfigResponse appConfig) {
        if (appConfig != null) {
            if (appConfig.voicePacketDetail != null) {
                voiceFileUrl = appConfig.voicePacketDetail.downloadUrl;
            }
            uploadParam = appConfig.uploadS3ParamDetail;
        }
    }

    /**
     * Forgets the current shop: removes the legacy "shop_config" id, resets login state, drops
     * cached details and the table cache, and clears the QR codes.
     */
    public void clearShopConfig() {
        app().getSharedPreferences("shop_config", MODE_PRIVATE).edit().remove("shop_id").apply();
        // The id is zeroed first, so the resave that setShopName triggers is written under the
        // "_0" suffix and not over the previous shop's stored config.
        setShopId(0);
        setShopName("");
        isClientLogin = false;
        clientShopId = 0;

        infoDetail = null;
        configDetail = null;
        promotionDetail = null;
        queueVersionMsg = null;
        posVersion = null;
        templatePrint = null;
        tableTypeInfoList.clear();
        QRCodesManager.INSTANCE.cleanQRCodes();
    }

    /**
     * Resolves the id lazily: the in-memory value first, then the PreferencesUtils entry, then the
     * legacy "shop_config" file. A value found only in the legacy file is copied into
     * PreferencesUtils through setShopId. A result of 0 means no shop.
     */
    public int getShopId() {
        if (shopId == 0) {
            shopId = PreferencesUtils.getInt(app(), "shop_id", 0);
        }
        if (shopId == 0) {
            shopId = app().getSharedPreferences("shop_config", MODE_PRIVATE)
                .getInt("shop_id", 0);
            setShopId(shopId);
        }
        return shopId;
    }

    /**
     * Writes through to preferences every time, so the id survives a restart even when no full
     * config is saved.
     */
    public void setShopId(int shopId) {
        this.shopId = shopId;
        PreferencesUtils.putInt(app(), "shop_id", shopId);
    }

    /**
     * An empty name falls back to the "shop_name" entry of the legacy "shop_config" file; that
     * value is not written back.
     */
    public String getShopName() {
        if (TextUtils.isEmpty(shopName)) {
            shopName = app().getSharedPreferences("shop_config", MODE_PRIVATE).getString(
                "shop_name", "");
        }
        return shopName;
    }

    /**
     * Every rename persists the whole config at once through resaveShopConfig.
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
        resaveShopConfig();
    }

    /**
     * A missing detail is created once and then cached, so later calls and resaveShopConfig all
     * share the same instance.
     */
    public OQWShopInfoDetail getInfoDetail() {
        if (infoDetail == null) {
            infoDetail = new OQWShopInfoDetail();
            infoDetail.tableTypeList = new OQWTableType[5];
            //needn't to init OQWTableType
        }
        return infoDetail;
    }

    /**
     * The default detail fills every sub-object this class reads, so callers can write into them
     * without null checks.
     */
    public OQWShopConfigDetail getConfigDetail() {
        if (configDetail == null) {
            configDetail = new OQWShopConfigDetail();
            configDetail.displayWaitingTimeDetail = new OQWDisplayWaitingTimeDetail();
            configDetail.qrCodeSwitchDetail = new QrCodeSwitchDetail();
            configDetail.onlineOrderConfig = new OnlineGetQueueOrderConfig();
            configDetail.queueAutoResetConfig = new QueueOrderAutoResetConfig();
            configDetail.queueShopRecommandInfo = new QueueShopRecommandInfo();
            configDetail.oQWVipShopDetail = new OQWVipShopDetail();
            configDetail.broadcastSetting = new OQWBroadcastSetting();
        }
        return configDetail;
    }

    /**
     * Each entry is copied into infoDetail.tableTypeList at the same index, and the array is
     * allocated when it is null or its length differs from the list. resaveShopConfig then
     * persists the result.
     */
    public void setTableList(List<TableTypeInfo> list) {
        tableTypeInfoList.clear();
        tableTypeInfoList.addAll(list);
        // An empty list skips the loop, so the cache is emptied while infoDetail.tableTypeList
        // keeps its old entries. The array is reallocated at most once, at i = 0; for a list of 3
        // and an old array of 5, it is replaced by a new array of 3.
        for (int i = 0; i < list.size(); i++) {
            if (getInfoDetail().tableTypeList == null
                || getInfoDetail().tableTypeList.length != list.size()) {
                getInfoDetail().tableTypeList = new OQWTableType[list.size()];
            }
            OQWTableType oqwTableType = new OQWTableType();
            oqwTableType.customFlag = list.get(i).customFlag;
            oqwTableType.flag = list.get(i).flag;
            oqwTableType.max = list.get(i).maxPeople;
            oqwTableType.min = list.get(i).minPeople;
            oqwTableType.status = list.get(i).status;
            oqwTableType.tableName = list.get(i).tableName;
            oqwTableType.type = list.get(i).type;
            getInfoDetail().tableTypeList[i] = oqwTableType;
        }
        resaveShopConfig();
    }

    /**
     * Three sources are tried in order: the in-memory cache, then a conversion of
     * infoDetail.tableTypeList that skips null slots and refills the cache, then DefaultSettings.
     */
    public List<TableTypeInfo> getTableList() {
        List<TableTypeInfo> mList = null;
        if (this.tableTypeInfoList != null && this.tableTypeInfoList.size() > 0) {
            mList = this.tableTypeInfoList;
        } else {
            if (getInfoDetail().tableTypeList != null
                && getInfoDetail().tableTypeList.length > 0) {
                List<TableTypeInfo> tableTypeList = new ArrayList<>();
                for (OQWTableType item : getInfoDetail().tableTypeList) {
                    if (item != null) {
                        tableTypeList.add(convertOnlineTableTypetoTableTypeInfo(item));
                    }
                }
                this.tableTypeInfoList.clear();
                this.tableTypeInfoList.addAll(tableTypeList);
                mList = this.tableTypeInfoList;
            } else {
                // Defaults are returned without being cached, so each call builds a fresh list
                // until real table types arrive.
                mList = new DefaultSettings().getDefaultTableTypeInfoList();
            }
        }
        return mList;
    }

    /**
     * This and the other lazy getters create an empty object once and keep it in the field, so
     * callers can change it in place. Only the parts that resaveShopConfig copies are persisted on
     * the next save.
     */
    public OQWPromotionDetail getPromotionDetail() {
        if (promotionDetail == null) {
            promotionDetail = new OQWPromotionDetail();
        }
        return promotionDetail;
    }

    public OQWQueueVersionMsg getQueueVersionMsg() {
        return queueVersionMsg;
    }

    public OQWPosVersion getPosVersion() {
        return posVersion;
    }

    public OQWUploadS3ParamDetail getUploadParam() {
        if (uploadParam == null) {
            uploadParam = new OQWUploadS3ParamDetail();
        }
        return uploadParam;
    }

    public OQWQueueTemplatePrint getTemplatePrint() {
        if (templatePrint == null) {
            templatePrint = new OQWQueueTemplatePrint();
        }
        return templatePrint;
    }

    /**
     * When no download URL came from the app config, a built-in default address is used and cached
     * in the field.
     */
    public String getVoiceFileUrl() {
        if (TextUtils.isEmpty(voiceFileUrl)) {
            voiceFileUrl =
                "http://files.example/v1/ACCOUNT_ID/horai/broadcast/tts/bd_etts_text.dat";
        }
        return voiceFileUrl;
    }

    /**
     * 叫号速度
     */
    public float getCallSpeedMode() {
        // Free-login sessions always use the normal speed. Otherwise the shop-suffixed value is
        // read, and a stored value of -1 sends the read to the legacy "local_config" file, which
        // itself defaults to the normal speed.
        float speed;
        if (HoraiInitApp.getInstance().isFreeLogin()) {
            speed = CommonConstants.Companion.getCALL_SPEED_NORMAL();
        } else {
            speed = PreferencesUtils.getFloat(app(), getSpKey("SP_PLAYER_SPEED"));
            if (speed == -1) {
                SharedPreferences localConfig = app().getSharedPreferences("local_config", MODE_PRIVATE);
                speed = localConfig.getFloat("SP_PLAYER_SPEED", CommonConstants.Companion.getCALL_SPEED_NORMAL());
            }
        }
        return speed;
    }

    public void setCallSpeedMode(float speed) {
        // Writes only the shop-suffixed key; the legacy "local_config" value is left as it is and
        // is consulted only while the suffixed value reads as -1.
        PreferencesUtils.putFloat(app(), getSpKey("SP_PLAYER_SPEED"), speed);
    }

    public boolean isMergeCallConfig() {
        return PreferencesUtils.getBoolean(app(), getSpKey("SP_MERGE_CALL"), false);
    }

    public void setMergeCallConfig(boolean b) {
        PreferencesUtils.putBoolean(app(), getSpKey("SP_MERGE_CALL"), b);
    }

    /**
     * This getter and the two below return 0 in free-login sessions whatever is stored, but their
     * setters still write the shop-suffixed key.
     */
    public long getCustomVoicePackageId() {
        return HoraiInitApp.getInstance().isFreeLogin() ? 0 : PreferencesUtils.getLong(app(),
            getSpKey("SP_CUSTOM_PACKAGE_ID"), 0);
    }

    public void setCustomVoicePackageId(long id) {
        PreferencesUtils.putLong(app(), getSpKey("SP_CUSTOM_PACKAGE_ID"), id);
    }

    public int getCustomVoiceTableStatus() {
        return HoraiInitApp.getInstance().isFreeLogin() ? 0 : PreferencesUtils.getInt(app(),
            getSpKey("SP_CUSTOM_PACKAGE_VOICE_STATUS"), 0);
    }

    public void setCustomVoiceTableStatus(int status) {
        PreferencesUtils.putInt(app(), getSpKey("SP_CUSTOM_PACKAGE_VOICE_STATUS"), status);
    }

    /**
     * The default maximum is 3 when nothing was stored for this shop.
     */
    public int getCustomVoiceMaxSize() {
        return HoraiInitApp.getInstance().isFreeLogin() ? 0 : PreferencesUtils.getInt(app(),
            getSpKey("SP_CUSTOM_PACKAGE_size"), 3);
    }

    public void setCustomVoiceMaxSize(int customVoiceMaxSize) {
        PreferencesUtils.putInt(app(), getSpKey("SP_CUSTOM_PACKAGE_size"), customVoiceMaxSize);
    }

    public List<PromotionInfo> getPromotionMap() {
        return promotionMap;
    }

    /**
     * Copies the entries into the existing list, so references from earlier getPromotionMap calls
     * stay valid.
     */
    public void setPromotionMap(List<PromotionInfo> promotionMap) {
        this.promotionMap.clear();
        this.promotionMap.addAll(promotionMap);
    }

    public int getChildPrinterType() {
        // Printer type and call media model use unsuffixed keys and are shared by all shops on the
        // device.
        return PreferencesUtils.getInt(app(), "sp_printer_type", 1);
    }

    public void setChildPrinterType(int type) {
        PreferencesUtils.putInt(app(), "sp_printer_type", type);
    }

    public List<String> getRemarkList() {
        return remarkList;
    }

    /**
     * configDetail must already exist. The old list is cleared only when a different instance is
     * passed, and the field then holds the caller's list itself. The array is rebuilt to the
     * list's length, so three remarks become a three-element orderRemarks before the whole config
     * is persisted.
     */
    public void setRemarkList(List<String> remarkList) {
        if (this.remarkList != remarkList) {
            this.remarkList.clear();
        }
        this.remarkList = remarkList;
        //update store settings
        configDetail.orderRemarks = null;
        configDetail.orderRemarks = new String[remarkList.size()];
        for (int i = 0; i < remarkList.size(); i++) {
            configDetail.orderRemarks[i] = remarkList.get(i);
        }
        resaveShopConfig();
    }

    public OQWBroadcastSetting getBroadcastSetting() {
        if (broadcastSetting == null) {
            broadcastSetting = new OQWBroadcastSetting();
        }
        return broadcastSetting;
    }

    public QueueShopRecommandInfo getShopRecommandInfo() {
        if (shopRecommandInfo == null) {
            shopRecommandInfo = new QueueShopRecommandInfo();
        }
        return shopRecommandInfo;
    }

    public OQWVipShopDetail getVipShopDetail() {
        if (vipShopDetail == null) {
            vipShopDetail = new OQWVipShopDetail();
        }
        return vipShopDetail;
    }

    public QrCodeSwitchDetail getQrCodeSwitchDetail() {
        if (qrCodeSwitchDetail == null) {
            qrCodeSwitchDetail = new QrCodeSwitchDetail();
        }
        return qrCodeSwitchDetail;
    }

    /**
     * This setter and those for the reset and online order configs replace the field and persist
     * straight away; resaveShopConfig copies the new object into configDetail.
     */
    public void setQrCodeSwitchDetail(QrCodeSwitchDetail qrCodeSwitchDetail) {
        this.qrCodeSwitchDetail = qrCodeSwitchDetail;
        resaveShopConfig();
    }

    public QueueOrderAutoResetConfig getOrderAutoResetConfig() {
        if (orderAutoResetConfig == null) {
            orderAutoResetConfig = new QueueOrderAutoResetConfig();
        }
        return orderAutoResetConfig;
    }

    public void setOrderAutoResetConfig(QueueOrderAutoResetConfig orderAutoResetConfig) {
        this.orderAutoResetConfig = orderAutoResetConfig;
        resaveShopConfig();
    }

    public boolean isClientLogin() {
        return isClientLogin;
    }

    public void setClientLogin(boolean clientLogin) {
        // Kept only in memory; clearShopConfig resets it to false.
        isClientLogin = clientLogin;
    }

    /**
     * Defaults to 1 when nothing is stored for this shop.
     */
    public int getShowAllTab() {
        return PreferencesUtils.getInt(app(), getSpKey("SP_SHOW_ALL_TAB"), 1);
    }

    public void setShowAllTab(int i) {
        PreferencesUtils.putInt(app(), getSpKey("SP_SHOW_ALL_TAB"), i);
    }

    /**
     * 最后一次重置排队号的时间
     */
    public long getLastResetTime() {
        // A missing or zero suffixed value falls back to "last_reset_time" in the legacy
        // "shop_config" file, which is never written back here.
        long time = PreferencesUtils.getLong(app(), getSpKey("sp_shop_last_reset_time"), 0);
        if (time == 0) {
            time = app().getSharedPreferences("shop_config", MODE_PRIVATE).getLong(
                "last_reset_time", 0);
        }
        return time;
    }

    public void setLastResetTime(long time) {
        // Writes only the shop-suffixed key, so after this the legacy fallback is no longer read.
        PreferencesUtils.putLong(app(), getSpKey("sp_shop_last_reset_time"), time);
    }

    public OnlineGetQueueOrderConfig getOnlineGetQueueOrderConfig() {
        if (onlineGetQueueOrderConfig == null) {
            onlineGetQueueOrderConfig = new OnlineGetQueueOrderConfig();
        }
        return onlineGetQueueOrderConfig;
    }

    public void setOnlineGetQueueOrderConfig(
        @NonNull OnlineGetQueueOrderConfig onlineGetQueueOrderConfig) {
        this.onlineGetQueueOrderConfig = onlineGetQueueOrderConfig;
        resaveShopConfig();
    }

    /**
     * Defaults to true, so the prompt is shown until it is turned off for this shop.
     */
    public boolean isNeedShowDialogInQueue() {
        return PreferencesUtils.getBoolean(HoraiInitApp.getApplication(), getSpKey("SP_NEED_SHOW_DIALOG_INQUEUE"),
                true);
    }

    /**
     * 设置是否需要弹框提示进入排队
     */
    public void setNeedShowDialogInQueue(boolean needShowDialogInQueue) {
        PreferencesUtils.putBoolean(HoraiInitApp.getApplication(), getSpKey("SP_NEED_SHOW_DIALOG_INQUEUE"),
                needShowDialogInQueue);
    }

    /**
     * For shop id 123 this gives "sp_shop_config_123"; with no shop it gives "sp_shop_config_0".
     */
    private String getConfigSp() {
        return "sp_shop_config" + getShopIdSuffix();
    }

    /**
     * For shop id 123, "SP_MERGE_CALL" becomes "SP_MERGE_CALL_123", so each shop keeps its own
     * setting on a shared device.
     */
    private String getSpKey(String key) {
        return key + getShopIdSuffix();
    }

    /**
     * Calls getShopId, so building any key may read preferences and migrate a legacy id.
     */
    public String getShopIdSuffix() {
        return "_" + getShopId();
    }

    public int getCallMediaModel() {
        return PreferencesUtils.getInt(app(), "sp_call_media_model", 0);
    }

    public void setCallMediaModel(int mediaModel) {
        PreferencesUtils.putInt(app(), "sp_call_media_model", mediaModel);
    }
}
