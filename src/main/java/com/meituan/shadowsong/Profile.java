/*
 * Sets up launch tracing in the main process only, gated across app runs by values kept in a
 * persistent store. Every init in the main process registers a remote-config callback, which
 * persists the enable flag and cool-down, and a metrics interceptor, which flags launches slower
 * than limitValue. Tracing is set up only when a permit stored earlier exists, a slow launch was
 * flagged, and the cool-down since the last trace start has passed. After that, startTrace records
 * its start time, clears the flag and starts a trace. Each move to background uploads the finished
 * trace files on a single-thread executor.
 */
package com.meituan.shadowsong;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.android.loader.impl.DynParamsProvider;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.speedmeter.SpeedMeterEvent;
import com.meituan.shadowsong.core.BaseTraceProvider;
import com.meituan.shadowsong.core.ProvidersRegistry;
import com.meituan.shadowsong.core.TraceController;
import com.meituan.shadowsong.core.TraceOrchestrator;
import com.meituan.shadowsong.external.ExternalController;
import com.meituan.shadowsong.external.api.ExternalTraceControl;
import com.meituan.shadowsong.logger.FileManager;
import com.meituan.shadowsong.mss.MssCompletedCallback;
import com.meituan.shadowsong.mss.UploadManager;
import com.meituan.shadowsong.stacktrace.StackFrameThread;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Entry point of ShadowSong: traces method stacks after a slow launch was detected and uploads
 * the trace files when the app goes to background.
 */

public class Profile {
    public static final String TAG = "SHADOWSONG";
    public static final String CRASH_REPORTER_CONFIG = "crash_reporter_config";
    /**
     * Set by the metrics interceptor after a slow launch and cleared by startTrace, so tracing is
     * set up at most once per flagged launch.
     */
    private static final String EXCEED_LIMIT = "is_last_excced_limit";
    /**
     * Written by startTrace; init measures the cool-down from it. The default 0 makes delta the
     * full current time, so the first check passes.
     */
    private static final String LAST_TIME = "last_time";
    private static final String COOL_DOWN = "cool_down";
    private static final String HORN_PREMIT = "is_horn_permit";
    private static final String SHADOW_SONG_CONFIG = "shadowsong";
    /**
     * Set only at the end of the full setup in init; startTrace and stopTrace return early while
     * it is false.
     */
    private static volatile boolean sInitialized;
    private static volatile boolean enableProfile;
    private static Profile self;
    private static CIPStorageCenter cipStorageCenter;
    private Context mContext;
    /**
     * Launch-duration threshold compared with SpeedMeterEvent.getDuration(); it stays 20000 until
     * the config callback assigns a new value.
     */
    private long limitValue = 20000;
    /**
     * The holder class creates the single instance lazily, on its first use in init.
     */
    private static class ProfileHolder {
        private static final Profile instance = new Profile();
    }
    /**
     * Initializes profiling; only takes effect in the main process.
     *
     * @param context the context to use across the App
     * @param config  app information provider
     */
    public static void init(Context context, final Config config) {
        if (context == null) {
            return;
        }
        if (!ProcessUtils.isMainProcess(context)) {
            return;
        }
        // self must be set before the callbacks below are registered, because every callback reads
        // its state through self.
        self = ProfileHolder.instance;
        self.mContext = context.getApplicationContext();
        self.config = config;
        //初始化horn
        self.getHornConfig();
        // Both registrations happen before the permit check, so config and slow-launch flags are
        // recorded even in runs that do not trace; they take effect at a later init.
        self.registerMetricsInterceptor();
        //初始化CIP
        cipStorageCenter = CIPStorageCenter.instance(context, CRASH_REPORTER_CONFIG, 2);
        // This reads the value persisted by an earlier config callback, not necessarily the one
        // registered just above, which may fire later.
        boolean hornPermit = cipStorageCenter.getBoolean(HORN_PREMIT, false);
        if (!hornPermit) {
            System.out.println(TAG+" disable profile");
            return;
        }
        boolean lastExcedVal = cipStorageCenter.getBoolean(EXCEED_LIMIT, false);
        long lastTime = cipStorageCenter.getLong(LAST_TIME, 0);
        long coolDown = cipStorageCenter.getLong(COOL_DOWN, 0);
        long delta = System.currentTimeMillis() - lastTime;
        //未配置冷却时间时默认两天
        long finalCoolDown = coolDown == 0 ? 2 * 24 * 60 * 60 * 1000 : coolDown;
        if (lastExcedVal && delta >= finalCoolDown) {
            self.initDynloader();
            AppBus.getInstance().register(new AppBus.OnBackgroundListener() {
                @Override
                public void onBackground() {
                    self.uploadAync();
                }
            });
            //初始化MSS
            UploadManager.init(context);

            self.initializeProfilo();
            // Set last, so startTrace cannot start a trace before the orchestrator has been
            // initialized.
            sInitialized = true;
        }
    }
    public interface Config {
        public boolean debuggable();

        public boolean mock();

        public long getUserID();

        public String getVersionName();

        public String getChannel();

        public String getUUID();
    }

    /**
     * Read by the provider in initDynloader through self; while it is null, the provider returns 0
     * or "".
     */
    Config config;

    void initDynloader() {
        DynParamsProvider provider = new DynParamsProvider() {
            @Override
            public long getUserID(final Context context) {
                if (self.config != null) {
                    return self.config.getUserID();
                }
                return 0;
            }

            @Override
            public String getVersionName(final Context context) {
                if (self.config != null) {
                    return self.config.getVersionName();
                }
                return "";
            }

            @Override
            public String getChannel(final Context context) {
                if (self.config != null) {
                    return self.config.getChannel();
                }
                return "";
            }

            @Override
            public String getUUID(final Context context) {
                if (self.config != null) {
                    return self.config.getUUID();
                }
                return "";
            }
        };
        DynLoaderInit.init(self.mContext, provider);
    }

    private void initializeProfilo() {
        // The controller map holds only the external controller, and StackFrameThread is the only
        // trace provider passed in.
        final SparseArray<TraceController> mControllerMap = new SparseArray<>(1);
        mControllerMap.put(ExternalController.TRIGGER_EXTERNAL, new ExternalController());
        final BaseTraceProvider[] providers = new BaseTraceProvider[]{
                new StackFrameThread(mContext),
        };
        TraceOrchestrator.initialize(mContext,
                null, "main", true, providers, mControllerMap,
                null);
    }

    /**
     * A single thread runs upload passes one after another, so two background events never walk
     * the file list at the same time.
     */
    ExecutorService executorService = Jarvis.newSingleThreadExecutor("Profilo-uploader");

    private void uploadAync() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Reached only after init completed the full setup, because the background
                // listener is registered only on that path.
                FileManager fileManager = TraceOrchestrator.get().getFileManager();
                final List<File> files = fileManager.getUntrimmableFilesToUpload();
                for (final File file : files) {
                    try {
                        if (!file.exists()) {
                            continue;
                        }
                        // Files under 30 * 1024 = 30,720 bytes are deleted without being uploaded.
                        if (file.length() < 30 * 1024) {
                            file.delete();
                            continue;
                        }
                        // The upload completes asynchronously. Either callback deletes this file
                        // only, so it is not retried on a later background.
                        UploadManager.getInstance().upload(file, new MssCompletedCallback() {
                            //异步上传
                            @Override
                            public void onSuccess() {
                                final Map<String, Object> tags = new HashMap<>();
                                tags.put("sessionId", MetricsActivityLifecycleManager.getInstance().getLaunchSessionID());
                                Babel.logRT(new Log.Builder(UploadManager.getInstance().url(file.getName()))
                                        .tag(SHADOW_SONG_CONFIG).optional(tags).build());
                                file.delete();
                            }

                            @Override
                            public void onFailure() {
                                file.delete();
                            }
                        });
                    } catch (Throwable e) {
                        // The catch is inside the loop, so a failure on one file does not stop the
                        // other files from being processed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置 Horn Callback
     */
    private void getHornConfig() {
        Horn.register(SHADOW_SONG_CONFIG, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                try {
                    if (TextUtils.isEmpty(s)) {
                        // An empty payload leaves the fields and the stored values unchanged.
                        return;
                    }
                    // getBoolean and getLong throw on a missing or mistyped key. The catch then
                    // skips the storage writes below, though fields assigned earlier in this block
                    // keep their new values.
                    JSONObject hornConfig = new JSONObject(s);
                    enableProfile = hornConfig.getBoolean("enable_profile");
                    Long limitValueTemp = hornConfig.getLong("limit_value");
                    self.limitValue = limitValueTemp == null ? 20000 : limitValueTemp;
                    Long coolDown = hornConfig.getLong("cool_down");
                    coolDown = coolDown == null ? 0 : coolDown;
                    // The callback may fire before init creates the store, so it is opened here
                    // with the same name and mode.
                    if (cipStorageCenter == null) {
                        cipStorageCenter = CIPStorageCenter.instance(self.mContext,
                                CRASH_REPORTER_CONFIG, 2);
                    }
                    // These persisted values are read only by the next init, not by the current
                    // run.
                    cipStorageCenter.setBoolean(HORN_PREMIT, enableProfile);
                    cipStorageCenter.setLong(COOL_DOWN, coolDown);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private int getProvidersToEnable() {
        // Builds a bitmask from the names of all registered providers except the two skipped
        // below.
        List<String> providerNames = ProvidersRegistry.getRegisteredProviders();
        List<String> providersToEnable = new ArrayList<>();
        for (String name : providerNames) {
            //跳过 wall time 与 native 栈采样
            if (name.equals("wall_time_stack_trace")
                    || name.equals("native_stack_trace")) {
                continue;
            }
            providersToEnable.add(name);
        }
        return ProvidersRegistry.getBitMaskFor(providersToEnable);
    }

    /**
     * start Profile Trace
     */
    public static void startTrace() {
        if (!sInitialized) {
            return;
        }
        if (cipStorageCenter == null) {
            return;
        }
        // Recording the start time here starts the cool-down. Clearing the flag means another slow
        // launch must be seen before tracing is set up again.
        cipStorageCenter.setLong(LAST_TIME, System.currentTimeMillis());
        cipStorageCenter.setBoolean(EXCEED_LIMIT, false);
        ExternalTraceControl.startTrace(self.getProvidersToEnable(), 10);
    }

    /**
     * stop Profile Trace
     */
    public static void stopTrace() {
        if (!sInitialized) {
            return;
        }
        ExternalTraceControl.stopTrace();
    }

    /**
     * Registers a metrics interceptor that records when a launch exceeds the limit.
     */
    void registerMetricsInterceptor() {
        MetricsInterceptor metricsInterceptor = new MetricsInterceptor() {
            @Override
            public void onNewEvent(AbstractEvent event) {

            }
            @Override
            public void onReportEvent(AbstractEvent event) {
                if (!(event instanceof SpeedMeterEvent) || event == null) {
                    return;
                }
                SpeedMeterEvent speedMeterEvent = ((SpeedMeterEvent) event);
                // Only launch events longer than limitValue go on. With limit 20000, a duration of
                // exactly 20000 returns here.
                if (speedMeterEvent.getType() != SpeedMeterEvent.TYPE_LAUNCH || speedMeterEvent.getDuration() <= self.limitValue) {
                    return;
                }
                if (cipStorageCenter == null) {
                    cipStorageCenter = CIPStorageCenter.instance(self.mContext,
                            CRASH_REPORTER_CONFIG, 2);
                }
                boolean lastExcedVal = cipStorageCenter.getBoolean(EXCEED_LIMIT, false);
                // The flag is written only when it is not already set, so repeated slow launches
                // cost only a read.
                if (!lastExcedVal) {
                    cipStorageCenter.setBoolean(EXCEED_LIMIT, true);
                }
            }
        };
        Metrics.getInstance().addInterceptor(metricsInterceptor);

    }
}
