/*
 * Holds the current shop's configuration in memory as one process-wide instance and persists it in
 * preferences. A full shop config response arrives through saveShopConfig, or from preferences
 * through loadShopConfig, and setShopConfigDetail spreads it into separate fields. Setters that
 * change one part copy those fields back into the detail objects and store the whole response
 * again through resaveShopConfig. Many per-device settings are cached in int or float fields,
 * where -1 means "not read yet"; they are loaded on first access, and most are keyed with the shop
 * id suffix so each shop keeps its own values. The instance registers for app and account life
 * events: it loads the stored config on start, sets the shop id on login and clears shop state on
 * logout.
 */
package com.dianping.horai.base.manager.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.mapimodel.OQWAppConfigResponse;
import com.dianping.horai.base.mapimodel.OQWBroadcastSetting;
import com.dianping.horai.base.mapimodel.OQWDisplayWaitingTimeDetail;
import com.dianping.horai.base.mapimodel.OQWKuaidianTableInfoTicket;
import com.dianping.horai.base.mapimodel.OQWQueueShopAuthority;
import com.dianping.horai.base.mapimodel.OQWQueueTemplatePrint;
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail;
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse;
import com.dianping.horai.base.mapimodel.OQWShopInfoDetail;
import com.dianping.horai.base.mapimodel.OQWTableType;
import com.dianping.horai.base.mapimodel.OQWUploadS3ParamDetail;
import com.dianping.horai.base.mapimodel.OQWVipShopDetail;
import com.dianping.horai.base.mapimodel.OnlineGetQueueOrderConfig;
import com.dianping.horai.base.mapimodel.QrCodeSwitchDetail;
import com.dianping.horai.base.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.base.mapimodel.QueueShopRecommandInfo;
import com.dianping.horai.base.mapimodel.TableSelect;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.model.SelfTakeNumBgInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.model.TakeNoConfirmConfig;
import com.dianping.horai.base.printer.PrintBitmapCacheUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.utils.printer.PrintTemplateCache;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements both life-cycle interfaces so AppLifeManager can drive loading and clearing. The
 * private constructor does the registration, so getInstance is the only way to obtain it.
 */
public class ShopConfigManager implements IManagerLife, IAccountLife {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ShopConfigManager instance;

    /**
     * Parts of the last applied shop config response. resaveShopConfig copies these fields back
     * into configDetail before saving, so these fields, not the copies inside configDetail, decide
     * what is persisted.
     */
    private OQWShopInfoDetail infoDetail;
    private OQWShopConfigDetail configDetail;
    private OQWBroadcastSetting broadcastSetting;
    private OQWVipShopDetail vipShopDetail;
    private OQWQueueTemplatePrint templatePrint;
    private QueueShopRecommandInfo shopRecommandInfo;
    private QrCodeSwitchDetail qrCodeSwitchDetail;
    private QueueOrderAutoResetConfig orderAutoResetConfig;
    private OnlineGetQueueOrderConfig onlineGetQueueOrderConfig;

    /**
     * Taken from the app config response rather than the shop one, and left untouched by
     * clearShopConfig and destroy.
     */
    private OQWUploadS3ParamDetail uploadParam;
    private String voiceFileUrl;
    /**
     * Converted form of infoDetail.tableTypeList. getTableList rebuilds it from infoDetail when it
     * is empty.
     */
    private List<TableTypeInfo> tableTypeInfoList = new ArrayList<>();
    /**
     * Mirror of configDetail.orderRemarks. clearShopConfig does not clear it, and setRemarkList
     * may replace it with the caller's own list.
     */
    private List<String> remarkList = new ArrayList<>();
    /**
     * In these int fields, -1 marks "not read yet": the getter loads the stored value on its first
     * call, and the setter writes both the field and preferences. Values cached here stay when the
     * shop id changes; only the preference key follows the new id.
     */
    private int isClientLogin = -1;
    private int clientShopId = -1;
    private int themeType = -1;
    private int isConnectMasterPos = -1; // 是否连接主POS端
    private int isFirstConnectMasterPos = -1; // 判断是否是第一次连接主POS端
    public boolean isMockHigh = false;
    public int posDeskLowVersion = -1;
    public int loginType = -1;
    /**
     * Status code of the last saved or loaded response. resaveShopConfig writes it back into the
     * response it builds, and loadShopConfig applies a stored response only when this is 2000.
     */
    private int status = 0;
    /**
     * Float with the same -1 "not read yet" rule as the int flags.
     */
    private float speedMode = -1;
    private int mergeCall = -1;
    private int playDing = -1;
    private long customVoicePackageId = -1;
    private int childPrinterType = -1; // 二级打印机配置，默认是1
    private int showAllTab = -1; // 是否显示全部TAB，默认显示
    private int needShowDialogInQueue = -1; //排队界面是否显示弹框  1:显示 0:不显示
    private int callMediaModel = -1;
    private int lastQueueNum = -1; // 店铺最新一个拿号的号码

    /**
     * Registers for both app and account events, so creating the instance is enough to have it
     * driven by AppLifeManager.
     */
    private ShopConfigManager() {
        AppLifeManager.getInstance().register(this);
        AppLifeManager.getInstance().registerAccount(this);
    }

    public static ShopConfigManager getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (ShopConfigManager.class) {
                if (instance == null) {
                    instance = new ShopConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart() {
        // Applies the stored config for the remembered shop id; the boolean result is ignored, so
        // a missing config leaves the fields as they are.
        loadShopConfig();
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onLogin(AccountInfo info) {
        // A null info is ignored. Only the shop id is set here; the config objects are not
        // reloaded.
        if (info != null) {
            setShopId(info.getShopId(), "onLogin");
        }
    }

    @Override
    public void onLogout() {
        // The shop id is zeroed first. The resave that setShopName triggers then stores under the
        // "_0" key, and setShopConfigDetail returns early because the shop id is 0, which leaves
        // the fields for clearShopConfig to drop. Passing -1 to setClientShopId equals the "not
        // read" marker, so the next getClientShopId reads preferences again and gets -1 back.
        setShopId(0, "clearShopConfig");
        setShopName("");
        setClientLogin(false);
        setClientShopId(-1);
        clearShopConfig();
    }

    /**
     * Returns false while no shop id is known. Otherwise it loads the stored config, so calling it
     * also applies that config to memory.
     */
    public boolean hasShopConfig() {
        if (getShopId() == 0) {
            return false;
        }
        return loadShopConfig();
    }

    /**
     * Applies the response to memory before writing it. getConfigSp runs afterwards, so if the
     * response carried a different shop id the record goes under the new shop's key: shop 100
     * receiving shop 200 writes "sp_shop_config_200". response must be non-null.
     */
    public void saveShopConfig(OQWShopInfoAllResponse response) {
        status = response.statusCode;
        setShopConfigDetail(response);
        PreferencesUtils.putObject(CommonUtilsKt.app(), getConfigSp(), response);
    }

    /**
     * Rebuilds a full response from the current fields so a single edit persists with everything
     * else. Missing detail objects come from getConfigDetail and getInfoDetail defaults. The save
     * then passes back through setShopConfigDetail, which converts the table types again, notifies
     * TableDataService and reapplies the print template.
     */
    public void resaveShopConfig() {
        OQWShopInfoAllResponse response = new OQWShopInfoAllResponse();
        if (configDetail == null) {
            configDetail = getConfigDetail();
        }
        // Sub-objects are taken from the separate fields, which may still be null even when
        // configDetail holds defaults for them.
        configDetail.broadcastSetting = broadcastSetting;
        configDetail.oQWVipShopDetail = vipShopDetail;
        configDetail.queueShopRecommandInfo = shopRecommandInfo;
        configDetail.qrCodeSwitchDetail = qrCodeSwitchDetail;
        configDetail.queueAutoResetConfig = orderAutoResetConfig;
        configDetail.onlineOrderConfig = onlineGetQueueOrderConfig;
        response.oQWShopConfigDetail = configDetail;

        if (infoDetail == null) {
            infoDetail = getInfoDetail();
        }
        // Uses the shopId and shopName fields as held, so a name set by setShopName is what gets
        // stored.
        infoDetail.shopId = shopId;
        infoDetail.name = shopName;
        response.oQWShopInfoDetail = infoDetail;
        response.templatePrintDo = templatePrint;
        if (shopId < 0) {
            // A negative shop id forces status 2000, so loadShopConfig accepts the saved config
            // whatever status was held before.
            status = 2000;
        }
        response.statusCode = status;
        saveShopConfig(response);
    }

    public void saveAppConfig(OQWAppConfigResponse response) {
        // Stored under one fixed key for all shops, then applied to memory.
        PreferencesUtils.putObject(CommonUtilsKt.app(), "sp_app_config", response);
        setAppConfigDetail(response);
    }

    public boolean loadShopConfig() {
        if (getShopId() == 0) {
            return false;
        }

        // Reads the record for the current shop id. A record with any status other than 2000 still
        // updates the status field but leaves the config fields untouched and returns false.
        OQWShopInfoAllResponse sp = PreferencesUtils.getObject(CommonUtilsKt.app(), getConfigSp(), OQWShopInfoAllResponse.class);
        if (sp != null) {
            status = sp.statusCode;
            if (status == 2000) {
                setShopConfigDetail(sp);
                return true;
            }
        }

        return false;
    }

    private void setShopConfigDetail(OQWShopInfoAllResponse response) {
        if (response == null) {
            return;
        }
        // infoDetail is replaced before the shop id 0 check, so on that path only infoDetail
        // changes and every other field keeps the previous shop's values.
        infoDetail = response.oQWShopInfoDetail;

        //收到shopId为0，直接return将原有的配置保存下来
        if (infoDetail != null && infoDetail.shopId == 0) {
            return;
        }

        if (infoDetail != null) {
            setShopId(infoDetail.shopId, "setShopConfigDetail");
            shopName = infoDetail.name;
            // The list is cleared even when the response has no table types, but TableDataService
            // is notified only for a non-empty array, so in that case it keeps its previous
            // tables.
            tableTypeInfoList.clear();
            if (infoDetail.tableTypeList != null && infoDetail.tableTypeList.length > 0) {
                List<TableTypeInfo> tempList = new ArrayList<>();
                for (OQWTableType item : infoDetail.tableTypeList
                ) {
                    // Null array slots are skipped, so a default 5-slot array of nulls yields no
                    // table types.
                    if (item != null) {
                        tempList.add(CommonUtilsKt.convertOnlineTableTypeToTableTypeInfo(item));
                    }
                }
                tableTypeInfoList.addAll(tempList);
                TableDataService.getInstance().updateTableList(tableTypeInfoList);
            }
        }

        // When the response has no config detail, the split-out fields and remarkList keep their
        // previous values.
        configDetail = response.oQWShopConfigDetail;
        if (configDetail != null) {
            broadcastSetting = configDetail.broadcastSetting;
            vipShopDetail = configDetail.oQWVipShopDetail;
            shopRecommandInfo = configDetail.queueShopRecommandInfo;
            qrCodeSwitchDetail = configDetail.qrCodeSwitchDetail;
            orderAutoResetConfig = configDetail.queueAutoResetConfig;
            onlineGetQueueOrderConfig = configDetail.onlineOrderConfig;
            remarkList.clear();
            if (configDetail.orderRemarks != null && configDetail.orderRemarks.length > 0) {
                // Server remarks replace the whole list; an empty or missing array leaves it
                // empty.
                Collections.addAll(remarkList, configDetail.orderRemarks);
            }

        }
        // Always applied; a null template becomes an empty default object inside setTemplatePrint.
        setTemplatePrint(response.templatePrintDo);
    }

    private void setAppConfigDetail(OQWAppConfigResponse response) {
        if (response == null) {
            return;
        }

        // A missing voice packet keeps the previous URL, while uploadParam below is overwritten
        // even with null and getUploadParam then creates an empty one.
        if (response.voicePacketDetail != null) {
            voiceFileUrl = response.voicePacketDetail.downloadUrl;
        }

        uploadParam = response.uploadS3ParamDetail;
    }

    public void clearShopConfig() {
        // Drops only the in-memory config objects. Preferences, shopId, shopName, remarkList,
        // uploadParam, voiceFileUrl and the cached flags are kept.
        infoDetail = null;
        configDetail = null;
        templatePrint = null;
        shopRecommandInfo = null;
        qrCodeSwitchDetail = null;
        orderAutoResetConfig = null;
        onlineGetQueueOrderConfig = null;
        broadcastSetting = null;
        vipShopDetail = null;
        tableTypeInfoList.clear();
    }

    private void destroy() {
        // Clears the same fields as clearShopConfig.
        infoDetail = null;
        configDetail = null;
        templatePrint = null;
        shopRecommandInfo = null;
        qrCodeSwitchDetail = null;
        orderAutoResetConfig = null;
        onlineGetQueueOrderConfig = null;
        broadcastSetting = null;
        vipShopDetail = null;
        tableTypeInfoList.clear();
    }

    public int getShopId() {
        // 0 counts as not loaded, so each call reads "shop_id" from preferences until a non-zero
        // id is found; negative ids are kept as they are.
        if (shopId == 0) {
            shopId = PreferencesUtils.getInt(CommonUtilsKt.app(), "shop_id", 0);
        }
        return shopId;
    }

    public void setShopId(int shopId, String from) {
        if (shopId == 0) {
            // A zero id is logged with the caller tag and then stored anyway. Every per-shop key
            // built by getSpKey and getConfigSp follows this value.
            CommonUtilsKt.sendNovaCodeLog(ShopConfigManager.class, "setShopId 0", "from:" + from);
        }
        this.shopId = shopId;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "shop_id", shopId);
    }

    /**
     * 0 means no shop is known; getShopId then falls back to preferences.
     */
    private int shopId;

    public String getShopName() {
        if (TextUtils.isEmpty(shopName)) {
            // The fallback reads "shop_name" from a separate "shop_config" preferences file, which
            // this class only reads and never writes.
            shopName = CommonUtilsKt.app().getSharedPreferences("shop_config", Context.MODE_PRIVATE).getString("shop_name", "");
        }
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
        // Changing the name triggers a full resave of the shop config.
        resaveShopConfig();
    }

    private String shopName;

    public OQWShopInfoDetail getInfoDetail() {
        if (infoDetail == null) {
            // The default holds a 5-slot array of nulls; getTableList skips null entries, so with
            // this default it returns null.
            infoDetail = new OQWShopInfoDetail();
            infoDetail.tableTypeList = new OQWTableType[5];
        }
        return infoDetail;
    }

    /** The shop id as text, as the cloud requests take it. */
    public String getShopIdStr() {
        return String.valueOf(getShopId());
    }

    /** Minutes a kept (reserved) number is held; 0 or less means no limit. */
    public int getReserveLimit() {
        // getConfigDetail never returns null, so these lookups read defaults when no config is
        // loaded.
        return getConfigDetail().reserveLimit;
    }

    /** A shop whose seated orders read as consumed rather than dined. */
    public boolean isDaoZong() {
        return getConfigDetail().daoZong;
    }

    /** The ticket layout of the cloud table-selection slip; null when the shop has none. */
    public OQWKuaidianTableInfoTicket getTableSelectionPrintTemplate() {
        return getConfigDetail().tableSelectionPrintTemplate;
    }

    public boolean hasTableSelectionOpen() {
        // False when the config has no tableSelect; getConfigDetail's default does not create one.
        return getConfigDetail().tableSelect != null && getConfigDetail().tableSelect.open;
    }

    public boolean getTableSelectionAutoSelect() {
        return getConfigDetail().tableSelect != null && getConfigDetail().tableSelect.autoSelect;
    }

    public boolean getTableSelectionAutoPrint() {
        return getConfigDetail().tableSelect != null && getConfigDetail().tableSelect.autoPrint;
    }

    public void setTableSelectionEnabled(boolean open) {
        // Creates the tableSelect block if needed, changes one flag and persists the whole config.
        getTableSelect().open = open;
        resaveShopConfig();
    }

    public void setAutoTablePrintEnabled(boolean autoPrint) {
        getTableSelect().autoPrint = autoPrint;
        resaveShopConfig();
    }

    public void setAutoTableSelectEnabled(boolean autoSelect) {
        getTableSelect().autoSelect = autoSelect;
        resaveShopConfig();
    }

    private TableSelect getTableSelect() {
        // Creates and attaches a TableSelect so later changes land inside configDetail and are
        // saved with it.
        if (getConfigDetail().tableSelect == null) {
            getConfigDetail().tableSelect = new TableSelect();
        }
        return getConfigDetail().tableSelect;
    }

    public OQWShopConfigDetail getConfigDetail() {
        if (configDetail == null) {
            // The default fills most sub-objects but leaves tableSelect and orderRemarks unset.
            // These defaults are not copied to the separate fields, so the field getters create
            // their own objects, and resaveShopConfig later overwrites these sub-objects with
            // those fields.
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

    public void setTableList(List<TableTypeInfo> tableList) {
        // tableList must be non-null. Entries are copied into both the cached list and a new
        // OQWTableType array of equal size (3 items give a 3-slot array), and the resave then
        // converts the array back and pushes it to TableDataService.
        tableTypeInfoList.clear();
        tableTypeInfoList.addAll(tableList);
        getInfoDetail().tableTypeList = new OQWTableType[tableList.size()];
        for (int i = 0; i < tableList.size(); i++) {
            if (getInfoDetail().tableTypeList == null) {
                getInfoDetail().tableTypeList = new OQWTableType[tableList.size()];
            }
            OQWTableType tableType = new OQWTableType();
            tableType.customFlag = tableList.get(i).customFlag;
            tableType.flag = tableList.get(i).flag;
            tableType.max = tableList.get(i).maxPeople;
            tableType.min = tableList.get(i).minPeople;
            tableType.status = tableList.get(i).status;
            tableType.tableName = tableList.get(i).tableName;
            tableType.type = tableList.get(i).type;
            tableType.queueType = tableList.get(i).queueType;
            getInfoDetail().tableTypeList[i] = tableType;
        }
        resaveShopConfig();
    }

    public List<TableTypeInfo> getTableList() {
        // Returns a copy, so callers cannot change the cache. When neither the cache nor
        // infoDetail has usable entries, it returns null rather than an empty list.
        if (tableTypeInfoList != null && tableTypeInfoList.size() > 0) {
            return new ArrayList<>(tableTypeInfoList);
        } else if (getInfoDetail().tableTypeList != null && getInfoDetail().tableTypeList.length > 0) {
            List<TableTypeInfo> tempList = new ArrayList<>();
            for (OQWTableType item : getInfoDetail().tableTypeList
            ) {
                if (item != null) {
                    tempList.add(CommonUtilsKt.convertOnlineTableTypeToTableTypeInfo(item));
                }
            }
            // Refills the cache from the converted entries, so later calls take the fast path at
            // the top.
            tableTypeInfoList.clear();
            tableTypeInfoList.addAll(tempList);
            if (tableTypeInfoList.size() > 0) {
                return new ArrayList<>(tableTypeInfoList);
            }
        }

        return null;
    }

    public OQWUploadS3ParamDetail getUploadParam() {
        // Lazily creates an empty object so callers never get null, even when the app config had
        // no upload parameters.
        if (uploadParam == null) {
            uploadParam = new OQWUploadS3ParamDetail();
        }
        return uploadParam;
    }

    public OQWQueueTemplatePrint getTemplatePrint() {
        // Creates an empty template without touching PrintTemplateCache; only setTemplatePrint
        // refreshes the print caches.
        if (templatePrint == null) {
            templatePrint = new OQWQueueTemplatePrint();
        }
        return templatePrint;
    }

    public void setTemplatePrint(OQWQueueTemplatePrint templatePrint) {
        if (templatePrint == null) {
            templatePrint = new OQWQueueTemplatePrint();
        }
        this.templatePrint = templatePrint;

        // Print caches are rebuilt only when the version text differs from the cached one.
        // TextUtils.equals treats two nulls as equal, so a default template with no version
        // against an empty cache changes nothing.
        if (!TextUtils.equals(PrintTemplateCache.templateVersion, templatePrint.templateVersion)) {
            PrintTemplateCache.updateTemplate(templatePrint.templateVersion, templatePrint.template58, templatePrint.template80, templatePrint.content);
            PrintBitmapCacheUtils.update(templatePrint.template58, templatePrint.template80, false);
        }
    }

    public String getVoiceFileUrl() {
        // Falls back to a fixed default location when the app config gave no URL, and caches that
        // fallback in the field.
        if (TextUtils.isEmpty(voiceFileUrl)) {
            voiceFileUrl = "http://storage.example/v1/BUCKET_ID/horai/broadcast/tts/bd_etts_text.dat";
        }
        return voiceFileUrl;
    }

    public float getCallSpeedMode() {
        // Free login always gets normal speed, and the stored per-shop value is neither read nor
        // cached; the stored default is 1.0.
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return CommonConstants.Companion.getCALL_SPEED_NORMAL();
        }

        if (speedMode == -1) {
            speedMode = PreferencesUtils.getFloat(CommonUtilsKt.app(), getSpKey("SP_PLAYER_SPEED"), 1.0F);
        }
        return speedMode;
    }

    public void setCallSpeedMode(float speedMode) {
        this.speedMode = speedMode;
        PreferencesUtils.putFloat(CommonUtilsKt.app(), getSpKey("SP_PLAYER_SPEED"), speedMode);
    }

    public boolean isMergeCallConfig() {
        if (mergeCall == -1) {
            // Stored as a boolean but cached as 1 or 0, so -1 can still mean "not read"; the
            // default is off.
            mergeCall = PreferencesUtils.getBoolean(CommonUtilsKt.app(), getSpKey("SP_MERGE_CALL"), false) ? 1 : 0;
        }
        return mergeCall == 1 ? true : false;
    }

    public void setMergeCallConfig(boolean isMerge) {
        mergeCall = isMerge ? 1 : 0;
        PreferencesUtils.putBoolean(CommonUtilsKt.app(), getSpKey("SP_MERGE_CALL"), isMerge);
    }

    public boolean isPlayDing() {
        if (playDing == -1) {
            // Same boolean caching as merge call, but the default is on.
            playDing = PreferencesUtils.getBoolean(CommonUtilsKt.app(), getSpKey("SP_CALL_CHECK_DING"), true) ? 1 : 0;
        }
        return playDing == 1 ? true : false;
    }

    public void setPlayDingConfig(boolean isDing) {
        playDing = isDing ? 1 : 0;
        PreferencesUtils.putBoolean(CommonUtilsKt.app(), getSpKey("SP_CALL_CHECK_DING"), isDing);
    }

    public long getCustomVoicePackageId() {
        // Free login returns 0 without touching the cached id.
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return 0;
        }

        if (customVoicePackageId == -1) {
            customVoicePackageId = PreferencesUtils.getLong(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_ID"), 0);
        }
        return customVoicePackageId;
    }

    public void setCustomVoicePackageId(long packageId) {
        customVoicePackageId = packageId;
        PreferencesUtils.putLong(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_ID"), customVoicePackageId);
    }

    public int getCustomVoiceTableStatus() {
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return 0;
        }

        // Read from preferences on every call, with no field cache.
        return PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_VOICE_STATUS"), 0);
    }

    public void setCustomVoiceTableStatus(int status) {
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_VOICE_STATUS"), status);
    }

    /**
     * The shop's take-number confirmation switches, kept in preferences; all off until set.
     */
    @NonNull
    public TakeNoConfirmConfig getTakeNoConfirmConfig() {
        // Gson yields null for the empty default string, and the null check turns that into a
        // fresh config. setTakeNoConfirmConfig(null) stores an empty string, so it resets the
        // config the same way.
        TakeNoConfirmConfig config = AppContext.getGson().fromJson(PreferencesUtils.getString(CommonUtilsKt.app(), getSpKey("SP_TAKE_NO_CONFIRM_CONFIG"), ""), TakeNoConfirmConfig.class);
        return config == null ? new TakeNoConfirmConfig() : config;
    }

    public void setTakeNoConfirmConfig(TakeNoConfirmConfig config) {
        PreferencesUtils.putString(CommonUtilsKt.app(), getSpKey("SP_TAKE_NO_CONFIRM_CONFIG"), config == null ? "" : config.toJson());
    }

    public int getCustomVoiceMaxSize() {
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return 0;
        }

        // Defaults to 3 when nothing is stored for the shop; free login gets 0.
        return PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_size"), 3);
    }

    public void setCustomVoiceMaxSize(int size) {
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("SP_CUSTOM_PACKAGE_size"), size);
    }


    public int getChildPrinterType() {
        if (childPrinterType == -1) {
            // Kept under one global key, not per shop, with a default of 1.
            childPrinterType = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_printer_type", 1);
        }
        return childPrinterType;
    }

    public void setChildPrinterType(int type) {
        childPrinterType = type;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_printer_type", type);
    }

    public List<String> getRemarkList() {
        // Returns the held list itself, not a copy. Changes a caller makes show here but do not
        // reach configDetail.orderRemarks until setRemarkList copies them.
        return remarkList;
    }

    /**
     * Expects a shop config to be loaded, because configDetail is dereferenced directly. The given
     * list is adopted by reference, and the old list is cleared first unless it is the given list.
     * A different list obtained earlier from getRemarkList is therefore emptied.
     */
    public void setRemarkList(List<String> remarkList) {
        if (this.remarkList != remarkList) {
            this.remarkList.clear();
        }
        this.remarkList = remarkList;
        configDetail.orderRemarks = null;
        // The array copy is what resaveShopConfig persists; remarkList itself is never stored.
        configDetail.orderRemarks = new String[remarkList.size()];
        for (int i = 0; i < remarkList.size(); i++) {
            configDetail.orderRemarks[i] = remarkList.get(i);
        }
        resaveShopConfig();
    }

    public OQWBroadcastSetting getBroadcastSetting() {
        // These lazy defaults live only in the fields until the next resaveShopConfig copies them
        // into configDetail.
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

    public void setQrCodeSwitchDetail(QrCodeSwitchDetail qrCodeSwitchDetail) {
        // A null value is stored as is; the getter then creates an empty one, and the resave
        // writes null into configDetail.
        this.qrCodeSwitchDetail = qrCodeSwitchDetail;
        resaveShopConfig();
    }

    public QueueOrderAutoResetConfig getOrderAutoResetConfig() {
        if (orderAutoResetConfig == null) {
            orderAutoResetConfig = new QueueOrderAutoResetConfig();
        }
        return orderAutoResetConfig;
    }

    public void setOrderAutoResetConfig(QueueOrderAutoResetConfig autoResetConfig) {
        // Same pattern: set the field, then persist the whole config.
        orderAutoResetConfig = autoResetConfig;
        resaveShopConfig();
    }

    public boolean isClientLogin() {
        if (isClientLogin == -1) {
            // Global, not per shop, and stored as 1 or 0 rather than as a boolean.
            this.isClientLogin = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_is_client", 0);
        }
        return isClientLogin == 1 ? true : false;
    }

    public void setClientLogin(boolean clientLogin) {
        isClientLogin = clientLogin ? 1 : 0;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_is_client", isClientLogin);
    }

    public int getClientShopId() {
        if (clientShopId == -1) {
            // Defaults to 0 when nothing is stored; onLogout writes -1.
            clientShopId = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_client_shop_id", 0);
        }
        return clientShopId;
    }

    public void setClientShopId(int id) {
        clientShopId = id;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_client_shop_id", clientShopId);
    }

    public int getShowAllTab() {
        if (showAllTab == -1) {
            // Per-shop setting that defaults to 1, which shows the tab.
            showAllTab = PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("SP_SHOW_ALL_TAB"), 1);
        }
        return showAllTab;
    }

    public void setShowAllTab(int waitingFlag) {
        showAllTab = waitingFlag;
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("SP_SHOW_ALL_TAB"), showAllTab);
    }

    public long getLastResetTime() {
        // A stored 0 also counts as missing and falls back to the older "last_reset_time" entry in
        // the "shop_config" file. The setter writes only the per-shop key, so the fallback is used
        // until a reset time is first saved.
        long ret = PreferencesUtils.getLong(CommonUtilsKt.app(), getSpKey("sp_shop_last_reset_time"), 0);
        if (ret == 0) {
            ret = CommonUtilsKt.app().getSharedPreferences("shop_config", Context.MODE_PRIVATE).getLong("last_reset_time", 0);
        }
        return ret;
    }

    public void setLastResetTime(long time) {
        PreferencesUtils.putLong(CommonUtilsKt.app(), getSpKey("sp_shop_last_reset_time"), time);
    }

    public OnlineGetQueueOrderConfig getOnlineGetQueueOrderConfig() {
        if (onlineGetQueueOrderConfig == null) {
            onlineGetQueueOrderConfig = new OnlineGetQueueOrderConfig();
        }
        return onlineGetQueueOrderConfig;
    }

    public void setOnlineGetQueueOrderConfig(@NonNull OnlineGetQueueOrderConfig onlineGetQueueOrderConfig) {
        // Declared @NonNull; the value is stored and persisted with the rest of the config.
        this.onlineGetQueueOrderConfig = onlineGetQueueOrderConfig;
        resaveShopConfig();
    }

    public boolean isNeedShowDialogInQueue() {
        if (needShowDialogInQueue == -1) {
            // Per shop, cached as 1 or 0, and shown by default.
            needShowDialogInQueue = PreferencesUtils.getBoolean(CommonUtilsKt.app(), getSpKey("SP_NEED_SHOW_DIALOG_INQUEUE"), true) ? 1 : 0;
        }
        return needShowDialogInQueue == 1 ? true : false;
    }

    public void setNeedShowDialogInQueue(boolean isShow) {
        needShowDialogInQueue = isShow ? 1 : 0;
        PreferencesUtils.putBoolean(CommonUtilsKt.app(), getSpKey("SP_NEED_SHOW_DIALOG_INQUEUE"), isShow);
    }

    private String getConfigSp() {
        // Per-shop record key: shop 123 gives "sp_shop_config_123".
        return "sp_shop_config" + getShopIdSuffix();
    }

    private String getSpKey(String key) {
        // Appends the shop suffix: "SP_MERGE_CALL" for shop 123 gives "SP_MERGE_CALL_123". Because
        // getShopId rereads preferences while the id is 0, keys built before any shop is set end
        // in "_0".
        return key + getShopIdSuffix();
    }

    public String getShopIdSuffix() {
        return "_" + getShopId();
    }

    public int getCallMediaModel() {
        if (callMediaModel == -1) {
            // Global key with a default of 0.
            callMediaModel = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_call_media_model", 0);
        }
        return callMediaModel;
    }

    public void setCallMediaModel(int model) {
        callMediaModel = model;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_call_media_model", callMediaModel);
    }

    public boolean getAudioTipOpen() {
        // Global and read on every call; on by default.
        return PreferencesUtils.getBoolean(CommonUtilsKt.app(), "sp_audio_tip_open", true);
    }

    public void setAudioTipOpen(boolean isOpen) {
        PreferencesUtils.putBoolean(CommonUtilsKt.app(), "sp_audio_tip_open", isOpen);
    }

    public int getThemeType() {
        if (themeType == -1) {
            // Despite the key name, this per-shop value backs getThemeType and defaults to 0.
            themeType = PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("sp_printer_theme"), 0);
        }
        return themeType;
    }

    public void setThemeType(int type) {
        themeType = type;
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("sp_printer_theme"), themeType);
    }


    public int getLastQueueNum() {
        if (lastQueueNum == -1) {
            // Per shop with a default of 0, so each shop remembers its own latest number.
            lastQueueNum = PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("sp_last_queue_num"), 0);
        }
        return lastQueueNum;
    }

    public void setLastQueueNum(int queueNum) {
        lastQueueNum = queueNum;
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("sp_last_queue_num"), lastQueueNum);
    }

    public boolean isConnectMasterPos() {
        // Three gates come before the stored value: the login must be RMS, the device must be in
        // the master POS gray group, and a cached client login of 1 excludes. Past these gates the
        // stored per-shop value defaults to 1, meaning connected.
        if (HoraiAccountManager.getInstance().isRmsLogin() == false) {
            return false;
        }
        if (GrayConfigManager.getInstance().isInMasterPosGray() == false) {
            return false;
        }
        //客户端登录时不连接
        if (isClientLogin == 1) {
            return false;
        }
        if (isConnectMasterPos == -1) {
            isConnectMasterPos = PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("sp_is_connect_master_pos"), 1);
        }
        return isConnectMasterPos == 1 ? true : false;
    }

    public void setConnectMasterPos(int isConnect) {
        // Ignored unless the login is RMS and the device is in the gray group; unlike the getter,
        // it does not check client login.
        if (HoraiAccountManager.getInstance().isRmsLogin() == false) {
            return;
        }
        if (GrayConfigManager.getInstance().isInMasterPosGray() == false) {
            return;
        }
        isConnectMasterPos = isConnect;
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("sp_is_connect_master_pos"), isConnect);
    }

    public boolean isFirstConnectMasterPos() {
        if (HoraiAccountManager.getInstance().isRmsLogin() == false) {
            return false;
        }
        if (GrayConfigManager.getInstance().isInMasterPosGray() == false) {
            return false;
        }
        if (isFirstConnectMasterPos == -1) {
            // Defaults to 1, so the first connection counts as first until 0 is stored for this
            // shop.
            isFirstConnectMasterPos = PreferencesUtils.getInt(CommonUtilsKt.app(), getSpKey("sp_is_first_connect_master_pos"), 1);
        }
        return isFirstConnectMasterPos == 1 ? true : false;
    }

    public void setFirstConnectMasterPos(int isConnect) {
        if (HoraiAccountManager.getInstance().isRmsLogin() == false) {
            return;
        }
        if (GrayConfigManager.getInstance().isInMasterPosGray() == false) {
            return;
        }
        isFirstConnectMasterPos = isConnect;
        PreferencesUtils.putInt(CommonUtilsKt.app(), getSpKey("sp_is_first_connect_master_pos"), isConnect);
    }

    public void setAuthorityList(List<OQWQueueShopAuthority> authorityList) {
        // Stored per shop through PreferencesUtils.putList; getAuthorityList parses the same key
        // back.
        PreferencesUtils.putList(CommonUtilsKt.app(), getSpKey("sp_shop_author"), authorityList);
    }

    public List<OQWQueueShopAuthority> getAuthorityList() {
        String authorList = PreferencesUtils.getString(CommonUtilsKt.app(), getSpKey("sp_shop_author"));
        // The anonymous TypeToken keeps the element type, so Gson builds OQWQueueShopAuthority
        // items rather than generic maps.
        return AppContext.getGson().fromJson(authorList, new TypeToken<List<OQWQueueShopAuthority>>() {
        }.getType());
    }

    public int getPosDeskLowVersion() {
        if (posDeskLowVersion == -1) {
            // Public field with the same -1 marker; global key, default 0.
            posDeskLowVersion = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_master_pos_low_desk_version", 0);
        }
        return posDeskLowVersion;
    }

    public void setPosDeskLowVersion(int version) {
        posDeskLowVersion = version;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_master_pos_low_desk_version", version);
    }

    /**
     * 获取登录方式
     */
    public int getLoginType() {
        // A stored 0 means no type was saved yet, and the type is derived instead: a negative shop
        // id such as -5 gives RMS, otherwise an "rms" build channel gives RMS and any other
        // channel gives EP. The derived value is cached in the field but not written to
        // preferences.
        if (loginType == -1) {
            loginType = PreferencesUtils.getInt(CommonUtilsKt.app(), "sp_login_type", 0);
            if (loginType == 0) {
                if (getShopId() < 0) {
                    loginType = HoraiAccountManager.ACCOUNT_TYPE_RMS;
                } else {
                    if ("rms".equals(CommonUtilsKt.getChannel(CommonUtilsKt.app()))) {
                        loginType = HoraiAccountManager.ACCOUNT_TYPE_RMS;
                    } else {
                        loginType = HoraiAccountManager.ACCOUNT_TYPE_EP;
                    }
                }
            }
        }
        return loginType;
    }

    public void setLoginType(int type) {
        loginType = type;
        PreferencesUtils.putInt(CommonUtilsKt.app(), "sp_login_type", loginType);
    }


    public void setSelfTakeNumBgPicList(String name) {
        // Stores the given JSON text as is under one global key; getSelfTakeNumBgPic parses it as
        // a list of SelfTakeNumBgInfo.
        PreferencesUtils.putString(CommonUtilsKt.app(), "self_take_number_bg_pic_list", name);
    }

    public String getSelfTakeNumBgPic() {
        String picName = PreferencesUtils.getString(CommonUtilsKt.app(), "self_take_number_bg_pic_list");
        if (!TextUtils.isEmpty(picName)) {
            List<SelfTakeNumBgInfo> bgInfoList = AppContext.getGson().fromJson(picName, new TypeToken<List<SelfTakeNumBgInfo>>() {
            }.getType());
            for (SelfTakeNumBgInfo info : bgInfoList) {
                // The first entry in list order wins when its shop id matches or is 0, so a 0
                // entry listed before the shop's own entry takes precedence. The comparison uses
                // the shopId field as held, without getShopId's preference fallback, and an empty
                // string means no match.
                if (info.getShopId() != null && (shopId == info.getShopId() || info.getShopId() == 0)) {
                    return info.getPicUrl();
                }
            }
        }
        return "";
    }
}
