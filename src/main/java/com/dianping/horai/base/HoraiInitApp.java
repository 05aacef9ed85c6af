/*
 * Process-wide singleton that sets up app-wide managers once, registers four Horn remote-config
 * listeners, and holds host-supplied services. The listeners parse JSON payloads and push values
 * into the shop, gray, parameter and printer managers. Each IService method forwards to the host's
 * IService when one has been added and otherwise returns a local default. Calling init more than
 * once has no effect. getPrinterService throws until addPrintService has received a non-null
 * service.
 */
package com.dianping.horai.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.initapplication.IService;
import com.dianping.horai.base.initapplication.iTTsInfo;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HornConfigManager;
import com.dianping.horai.base.manager.LogKaManager;
import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.manager.config.GrayConfigManager;
import com.dianping.horai.base.manager.config.ParametersConfigManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.printer.IPrinterService;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.meituan.android.common.horn.Horn;

import freemarker.template.Template;

import org.json.JSONObject;

/**
 * 用于初始化appContext
 */

public class HoraiInitApp implements IService {
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static HoraiInitApp instance;
    /**
     * Static so getApplication works without an instance. Whichever of setApplication or init runs
     * last sets it.
     */
    private static Application mApplication;
    private boolean isInited = false;
    private IService iService;
    /**
     * Caches the first non-empty scheme returned by the host so later calls skip the host.
     */
    private String urlScheme;
    private IPrinterService iPrinterService;

    public static HoraiInitApp getInstance() {
        if (instance == null) {
            instance = new HoraiInitApp();
        }
        return instance;
    }

    /**
     * 用于设置application
     */
    public static void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * 初始化appContext 初始化appLifeManager
     */
    public void init(Application application) {
        // A later call with a different Application returns here too, so AppContext and
        // AppLifeManager keep the first one.
        if (isInited) {
            return;
        }
        mApplication = application;
        // Passing this as the IService means service calls made through AppContext reach the
        // forwarding methods below.
        AppContext.getInstance().init(mApplication, this);
        AppLifeManager.getInstance().init(mApplication);
        initHorn();
        if (CommonUtilsKt.isDebug()) {
            // Main looper message logging is attached only in debug builds.
            Looper.getMainLooper().setMessageLogging(LogKaManager.getInstance());
        }
        // Set only after every step has run. If a step throws, the flag stays false and the next
        // init call repeats the whole sequence.
        isInited = true;

    }

    private void initHorn() {
        Horn.init(mApplication);
        Horn.debug(mApplication, CommonUtilsKt.isDebug());
        Horn.register("horai_config", (b, s) -> {

            // When the first callback argument is false, no setting is changed.
            if (!b) {
                return;
            }

            // An empty payload is ignored. A parse or type error stops at the first bad key: keys
            // applied before it keep their new values and later keys are skipped.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    //低desk版本
                    if (jsonObject.has("master_pos_low_desk_version")) {
                        int lowVersion = jsonObject.getInt("master_pos_low_desk_version");
                        ShopConfigManager.getInstance().setPosDeskLowVersion(lowVersion);
                    }

                    //灰度shopid
                    if (jsonObject.has("master_pos_gray_list")) {
                        String masterPosGrayList = jsonObject.getString("master_pos_gray_list");
                        GrayConfigManager.getInstance().setMasterPosGrayList(masterPosGrayList);
                    } else {
                        // Unlike the other keys, a missing gray list is reset to "". Removing the
                        // key therefore clears the stored list, while a missing low version or
                        // background pic keeps its previous value.
                        GrayConfigManager.getInstance().setMasterPosGrayList("");
                    }

                    //自助取号背景图
                    if (jsonObject.has("self_take_number_background_pic")) {
                        String selfTakeNumberBackgroundPic = jsonObject.getString("self_take_number_background_pic");
                        ShopConfigManager.getInstance().setSelfTakeNumBgPicList(selfTakeNumberBackgroundPic);
                    }

                    //全局key-value配置
                    if (jsonObject.has("constant_parameters_config")) {
                        ParametersConfigManager.updateParameters(jsonObject.getString("constant_parameters_config"));


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        //打印机识别规则
        Horn.register("horai_printer_detect", (b, s) -> {
            if (!b) {
                return;
            }

            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("detectRules")) {
                        String detectRules = jsonObject.getString("detectRules");

                        // New detection rules are applied only when the key is present and
                        // non-empty, so the current rules stay otherwise.
                        if (!TextUtils.isEmpty(detectRules)) {
                            PrinterManager.updateAutoDetectRule(mApplication, detectRules);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        //打印机类型
        Horn.register("horai_printer_theme", (b, s) -> {
            int shopId = CommonUtilsKt.getShopId();
            // This listener differs from the others: a false flag, or no valid shop (id 0 or
            // below), resets the theme to 0 instead of leaving it alone.
            if (!b || shopId <= 0) {
                ShopConfigManager.getInstance().setThemeType(0);
                return;
            }

            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    //打印模版
                    if (jsonObject.has("printerTheme")) {
                        JSONObject themeObject = jsonObject.getJSONObject("printerTheme");
                        // JSON keys are strings, so the shop id is turned into text. For example,
                        // shop 123 looks up "123", and a shop missing from the map gets theme 0.
                        // If printerTheme itself is absent, the theme is left unchanged.
                        if (themeObject.has(shopId + "")) {
                            int themeType = themeObject.getInt(shopId + "");
                            ShopConfigManager.getInstance().setThemeType(themeType);
                        } else {
                            ShopConfigManager.getInstance().setThemeType(0);
                        }
                    }

                    //加载远程图片配置
                    if (jsonObject.has("printer_image_url_mapping_map")) {
                        String mapStr = jsonObject.getString("printer_image_url_mapping_map");
                        HornConfigManager.INSTANCE.updatePrinterImageMappingMap(mapStr);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        // 取号监控上报相关开关
        Horn.register("take_num_monitor", (b, s) -> {
            if (!b) {
                return;
            }
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Each switch is updated on its own, and a missing key keeps the previous
                    // value of that switch.
                    if (jsonObject.has("sharkPushReportSwitch")) {
                        boolean sharkPushReportSwitch = jsonObject.getBoolean("sharkPushReportSwitch");
                        HornConfigManager.INSTANCE.putSharkPushReportSwitch(sharkPushReportSwitch);
                    }

                    if (jsonObject.has("syncFailReportSwitch")) {
                        boolean syncFailReportSwitch = jsonObject.getBoolean("syncFailReportSwitch");
                        HornConfigManager.INSTANCE.putSyncFailReportSwitch(syncFailReportSwitch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 离线图离线包 资源释放
     */
    public void release() {
        OfflineResourceManger.INSTANCE.release();
        // Printer release is skipped when no printer service has been added.
        if (iPrinterService != null) {
            iPrinterService.releasePrinterService();
        }
    }

    /**
     * app封装方提供获取会话service
     */
    public void addIService(IService iService) {
        // Replaces any earlier host service. Passing null brings back the local defaults in every
        // forwarding method.
        this.iService = iService;
    }

    /**
     * 用于app 全局 获取application
     */
    public static Application getApplication() {
        return mApplication;
    }

    /**
     * 打印sDK 提供方法
     */
    public void addPrintService(IPrinterService iPrinterService) {
        this.iPrinterService = iPrinterService;
        if (this.iPrinterService != null) {
            // initPrinterService runs on each non-null service passed in, right when it is
            // attached.
            this.iPrinterService.initPrinterService();
        }
    }

    @NonNull
    public IPrinterService getPrinterService() {
        if (this.iPrinterService != null) {
            return iPrinterService;
        }
        // Callers must have called addPrintService with a non-null service first.
        throw new RuntimeException("iPrinterService is null");
    }

    @Override
    public void updateStatisticsEnv() {
        if (iService != null) {
            iService.updateStatisticsEnv();
        }
    }

    @Override
    public String getUriScheme() {
        if (!TextUtils.isEmpty(urlScheme)) {
            return urlScheme;
        }
        if (iService != null) {
            urlScheme = iService.getUriScheme();
            if (!TextUtils.isEmpty(urlScheme)) {
                return urlScheme;
            }
        }
        return "horai://";
    }

    @Override
    public String getContainer() {
        if (iService != null) {
            return iService.getContainer();
        }
        return "horai";
    }

    @Override
    public void requestTtsPermission(Context context) {
        if (iService != null) {
            iService.requestTtsPermission(context);
        }
    }

    @Override
    public int getCommonActionBar() {
        if (iService != null) {
            return iService.getCommonActionBar();
        }
        return 0;
    }

    @Override
    public boolean forceCusActionbar() {
        if (iService != null) {
            return iService.forceCusActionbar();
        }
        return false;
    }

    @Override
    public String guideFinishUriScheme() {

        if (iService != null) {
            return iService.guideFinishUriScheme();
        }
        // Without a host, the queue schema from the screen config is used.
        return CommonUtilsKt.getScreenConfig().QueueSchema();
    }

    @Override
    public void openWebActivity(Activity activity, String uri) {
        if (iService != null) {
            iService.openWebActivity(activity, uri);
        }
    }

    @Override
    public int getIcLauncher() {
        if (iService != null) {
            return iService.getIcLauncher();
        }
        return 0;
    }

    @Override
    public boolean supportTemPrint() {
        // Template printing counts as supported only when a host exists and reports support.
        return (iService != null && iService.supportTemPrint());
    }

    @Override
    public String temPrintDecode(Template template, Object dataModel) {
        if (iService != null) {
            return iService.temPrintDecode(template, dataModel);
        }
        // Without a host, template rendering yields an empty string.
        return "";
    }

    @Override
    public Class<? extends Fragment> getPrinterFragment(Activity activity) {
        if (iService != null) {
            return iService.getPrinterFragment(activity);
        }
        // Without a host there is no printer fragment, so callers must handle null.
        return null;
    }

    public void addTTsInfo(iTTsInfo iTTsInfo) {
        // TTS info is stored in AppContext, not in this object.
        AppContext.getInstance().addTTsInfo(iTTsInfo);
    }


}
