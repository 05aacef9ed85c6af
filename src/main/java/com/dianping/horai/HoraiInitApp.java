/*
 * Central start-up and lifecycle hub for the app's queue features, reached through a lazily
 * created singleton. init wires the application into AppContext, registers push and Horn config
 * callbacks, starts sync and enrolls the queue and local-connect managers. startQueueService and
 * stopQueueService then start or stop device, desk, voice and printer work and pass onStart or
 * onStop to every enrolled manager, and release tears everything down. The IService methods
 * forward to an optional host-supplied delegate set by addIService and fall back to built-in
 * defaults when none is set. A printer service must be supplied through addPrintService before
 * getPrinterService or startQueueService needs it.
 */
package com.dianping.horai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.initapplication.IService;
import com.dianping.horai.base.initapplication.IServiceManager;
import com.dianping.horai.base.initapplication.iTTsInfo;
import com.dianping.horai.base.manager.LogKaManager;
import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.manager.VoiceManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.redpoint.RedPointManager;
import com.dianping.horai.base.manager.sync.SyncLooperManager;
import com.dianping.horai.base.printer.IPrinterService;
import com.dianping.horai.base.service.CrashHandler;
import com.dianping.horai.base.service.MakeZeroService;
import com.dianping.horai.base.service.push.SharkPushServiceKt;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.dataservice.DeskDataService;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.manager.BluetoothAudioManager;
import com.dianping.horai.manager.DeviceStatusManager;
import com.dianping.util.AppUtils;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.meituan.android.common.horn.Horn;

import freemarker.template.Template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用初始化类
 */
public class HoraiInitApp implements IService {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static HoraiInitApp instance;

    /**
     * Static so getApplication works without the instance; it stays null until setApplication or
     * init runs.
     */
    private static Application mApplication;

    /**
     * Notified in insertion order by the notify methods; there is no duplicate check, so a manager
     * added twice receives each callback twice.
     */
    private List<IServiceManager> serviceManagers = new ArrayList<>();

    /**
     * Optional host delegate; while it is null, each IService method below returns its own
     * fallback value.
     */
    private IService iService;

    /**
     * Set by addPrintService; getPrinterService throws while it is null.
     */
    private IPrinterService iPrinterService;

    public static HoraiInitApp getInstance() {
        if (instance == null) {
            instance = new HoraiInitApp();
        }
        return instance;
    }

    public static void setApplication(Application tApplication) {
        mApplication = tApplication;
    }

    public void addServiceManager(IServiceManager iServiceManager) {
        serviceManagers.add(iServiceManager);
    }

    /**
     * Guards init so a second call does nothing; release never clears it, so calling init after
     * release also returns early.
     */
    private boolean isInited = false;

    private void notifyServiceStart() {
        for (IServiceManager iServiceManager : serviceManagers) {
            iServiceManager.onStart();
        }
    }

    private void notifyServiceStop() {
        for (IServiceManager iServiceManager : serviceManagers) {
            iServiceManager.onStop();
        }
    }

    private void notifyServiceRelease() {
        for (IServiceManager iServiceManager : serviceManagers) {
            iServiceManager.onRelease();
        }
    }

    /**
     * The crash handler is installed only in the main process, while push, red points, the queue
     * service and sync start in every process that calls this. QueueServiceManager is initialised
     * here and then enrolled together with LocalConnectManager, so both later receive the start,
     * stop and release callbacks.
     */
    public void init(Application tApplication) {
        if (isInited) {
            return;
        }
        mApplication = tApplication;
        AppContext.getInstance().init(mApplication, this);
        if (AppUtils.isMainProcess(mApplication)) {
            CrashHandler.getInstance(mApplication);
        }
        SharkPushServiceKt.registerSharkPush();
        RedPointManager.INSTANCE.init();
        if (CommonUtilsKt.isDebug()) {
            Looper.getMainLooper().setMessageLogging(LogKaManager.getInstance());
        }
        QueueServiceManager.getInstance().init(tApplication);
        addServiceManager(QueueServiceManager.getInstance());
        addServiceManager(LocalConnectManager.getInstance());

        SyncLooperManager.INSTANCE.startSync();
        initHorn();

        if (CommonUtilsKt.isDebug()) {
            Looper.getMainLooper().setMessageLogging(
                    LogKaManager.getInstance());
        }

        // Set only after every step returns; if a step throws, the flag stays false and a later
        // call runs init again from the top.
        isInited = true;
    }

    /**
     * Registers two Horn callbacks by key; each receives a success flag and a JSON string and
     * applies it to the printer manager or the shop config.
     */
    private void initHorn() {
        Horn.init(mApplication);
        // A failed fetch or an empty payload is ignored and the current detect rule is kept; only
        // a non-empty detectRules string is passed on, and JSON errors are printed and swallowed.
        Horn.register("horai_printer_detect", (isSuccess, config) -> {
            if (!isSuccess) {
                return;
            }
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject json = new JSONObject(config);
                    if (json.has("detectRules")) {
                        String detectRule = json.getString("detectRules");
                        if (!TextUtils.isEmpty(detectRule)) {
                            PrinterManager.updateAutoDetectRule(mApplication, detectRule);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The theme is looked up per shop, using the shop id as the JSON key. Example: shopId 123
        // with {"printerTheme":{"123":2}} sets theme 2; if "123" is absent, the theme resets to 0.
        Horn.register("horai_printer_theme", (isSuccess, config) -> {
            int shopId = CommonUtilsKt.getShopId();
            // A failed fetch or a shop id of zero or below forces theme 0 before any parsing.
            if (!isSuccess || shopId <= 0) {
                ShopConfigManager.getInstance().setThemeType(0);
                return;
            }
            // An empty payload, a payload without printerTheme, or a parse error leaves the
            // current theme unchanged, unlike the reset paths.
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject json = new JSONObject(config);
                    if (json.has("printerTheme")) {
                        json = json.getJSONObject("printerTheme");
                        String key = shopId + "";
                        if (json.has(key)) {
                            int theme = json.getInt(key);
                            ShopConfigManager.getInstance().setThemeType(theme);
                        } else {
                            ShopConfigManager.getInstance().setThemeType(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Teardown runs in this order: push, voice, offline resources, printer, then each enrolled
     * manager's onRelease. Neither isInited nor the manager list is cleared.
     */
    public void release() {
        SharkPushServiceKt.unRegisterSharkPush();
        VoiceManager.getInstance().release();
        OfflineResourceManger.INSTANCE.release();
        if (iPrinterService != null) {
            iPrinterService.releasePrinterService();
        }
        notifyServiceRelease();
    }

    public void addIService(IService iService) {
        this.iService = iService;
    }

    /**
     * Returns null before setApplication or init has run.
     */
    public static Application getApplication() {
        return mApplication;
    }

    /**
     * Replaces any earlier service and initialises the new one at once; passing null clears it,
     * which makes getPrinterService throw.
     */
    public void addPrintService(IPrinterService iPrinterService) {
        this.iPrinterService = iPrinterService;
        if (this.iPrinterService != null) {
            this.iPrinterService.initPrinterService();
        }
    }

    /**
     * Fails fast instead of returning null, so callers must register a service through
     * addPrintService first.
     */
    @NonNull
    public IPrinterService getPrinterService() {
        if (iPrinterService == null) {
            throw new RuntimeException("iPrinterService is null");
        }
        return iPrinterService;
    }
    @Override
    public void updateStatisticsEnv() {
        if (iService != null) {
            iService.updateStatisticsEnv();
        }
    }

    /**
     * Cache for the delegate's scheme; only non-empty values are kept.
     */
    private String urlScheme;

    /**
     * Resolution order is the cached value, then the delegate, then the fixed default. The default
     * is never cached, so a delegate that returns empty now and a scheme later is asked again.
     * Once a non-empty scheme is cached, the delegate is not asked again.
     */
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
        // Without a delegate, the queue schema from the screen config is used.
        return CommonUtilsKt.getScreenConfig().QueueSchema();
    }

    @Override
    public void openWebActivity(Activity mContext, String url) {
        if (iService != null) {
            iService.openWebActivity(mContext, url);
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
        // Template printing counts as supported only when a delegate exists and reports support.
        return iService != null && iService.supportTemPrint();
    }

    @Override
    public String temPrintDecode(Template tmpl, Object dataModel) {
        if (iService != null) {
            return iService.temPrintDecode(tmpl, dataModel);
        }
        return "";
    }

    @Override
    public Class<? extends Fragment> getPrinterFragment(Activity mActivity) {
        if (iService != null) {
            return iService.getPrinterFragment(mActivity);
        }
        // Null means no printer fragment is available, so callers must check the result.
        return null;
    }

    /**
     * The steps run in order inside one try. If no printer service was added, getPrinterService
     * throws and the exception is printed. Bluetooth audio, device status, desk sync and the
     * managers' onStart are then all skipped.
     */
    public void startQueueService() {
        try {
            // The return value is unused; only the getInstance call matters here.
            BroadcastPlayer.getInstance();
            getInstance().getPrinterService().initPrinterService();

            BluetoothAudioManager.getInstance().init();

            DeviceStatusManager.INSTANCE.start();

            DeskDataService.Companion.getInstance().startSync();

            notifyServiceStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses startQueueService: it unregisters order push, clears queue data, stops voice and
     * broadcast playback, stops device status and desk sync, and finally notifies the managers.
     * Any exception ends the sequence at that step, so the later steps, including onStop, do not
     * run.
     */
    public void stopQueueService() {
        try {
            SharkPushServiceKt.unRegisterOrderPush();
            QueueDataService.getInstance().clear();
            QueueVoicePlayerManager.getInstance().stop();
            BroadcastPlayer.getInstance().stopAll();
            MakeZeroService.getInstance().onDestroy();

            DeviceStatusManager.INSTANCE.stop();

            DeskDataService.Companion.getInstance().stopSync();

            notifyServiceStop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to AppContext; this class keeps no TTS state of its own.
     */
    public void addTTsInfo(iTTsInfo iTtsInfo) {
        AppContext.getInstance().addTTsInfo(iTtsInfo);
    }
}
