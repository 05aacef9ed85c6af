/*
 * Static bootstrap and registry for the application: it holds the Application, the environment
 * configuration and the API service, and starts the libraries they configure. onCreate fixes the
 * call order: the calledBeforeAll hook, the environment check, initAll, initMainProcess, then
 * calledAfterAll. initAll sets up the network, optional debug, code log, API service and the
 * client initAll. initMainProcess adds lifecycle tracking and, in the main process only, the
 * updater and the client initMainProcess. onCreate does not call initMetric, initKnb, initLx or
 * initEpassPort. Two counters and a main-thread handler turn activity lifecycle events into
 * app-level start, resume, pause and stop callbacks.
 */
package com.dianping.edmobile.base.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.edmobile.base.IEnvironment;
import com.dianping.edmobile.base.debug.DebugManager;
import com.dianping.edmobile.base.mapi.BaseMAPIServiceManager;
import com.dianping.edmobile.base.statistics.BaseActivityLifecycleCallbacksWrapper;
import com.dianping.edmobile.base.statistics.BaseApplicationSwitchMonitor;
import com.dianping.edmobile.base.update.core.UpDatePresenter;
import com.dianping.edmobile.base.update.core.UpGradeMangerImpl;
import com.dianping.edmobile.base.utils.log.KLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.util.AppUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.interceptor.MetricsDebugInterceptor;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.android.knb.KNBWebManager;

public class EdMobileAppCompat
{
    private final static String TAG = "EdMobileAppCompat";

    /**
     * Null until setInstance, onCreate or initAll stores the application; every init method and
     * BaseFragment's size conversion read it.
     */
    private static Application instance;
    protected static IApplicationLifecycle iApplicationLifecycle;
    protected static IEnvironment environment;
    protected static MApiService mApiService;
    protected static OnCreateApplication onCreateApplication;
    /**
     * liveCounter counts activities created but not yet destroyed; activeCounter counts resumed
     * activities whose pause has not yet been counted. Lifecycle callbacks run on the main thread,
     * and so does the handler, so both change on one thread.
     */
    private static int liveCounter;
    private static int activeCounter;
    private static final int MSG_ACTIVITY_DESTROY = 1;
    private static final int MSG_ACTIVITY_PAUSE_OR_DESTROY = 2;
    private static final int MSG_DELAY_PAUSE_OR_DESTROY = 3;

    /**
     * Bound to the main looper so the queued decrements run on the same thread as the increments
     * in the lifecycle callbacks.
     */
    private static LifeCycleHandler handler = new LifeCycleHandler(Looper.getMainLooper());

    public static void setInstance(Application application)
    {
        instance = application;
    }

    public static Application instance()
    {
        return instance;
    }

    public static IEnvironment getEnvironment()
    {
        return environment;
    }


    public interface OnCreateApplication
    {
        void calledBeforeAll();

        void calledAfterAll();

        void initAll();

        void initMainProcess();
    }

    public static void onCreate(Application application, IEnvironment environment, OnCreateApplication application1,
                                IApplicationLifecycle applicationLifecycle)
    {


        onCreateApplication = application1;
        instance = application;
        // The hook runs before the null check, so it is called even when the environment is
        // missing and the IllegalArgumentException follows.
        calledBeforeAll();

        if (environment == null)
        {
            throw new IllegalArgumentException("You must impl setEnvironment method");
        }
        else
        {
            EdMobileAppCompat.environment = environment;
            EdMobileAppCompat.setEnvironment(EdMobileAppCompat.environment);
            EdMobileAppCompat.initAll(application);
            EdMobileAppCompat.initMainProcess(applicationLifecycle);
        }
        calledAfterAll();
    }

    public static void initMainProcess(IApplicationLifecycle applicationLifecycle)
    {
        iApplicationLifecycle = applicationLifecycle;
        // applicationLifecycle must not be null, because the callbacks call it without a check.
        // The callbacks are registered in every process, before the main-process check.
        instance.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                // Post-increment: only the first created activity, taking the counter from 0 to 1,
                // signals application start.
                if (liveCounter++ == 0)
                {
                    iApplicationLifecycle.onApplicationStart();
                }
            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                // Same pattern for resume: only the step from 0 to 1 signals application resume,
                // so moving between activities does not.
                if (activeCounter++ == 0)
                {
                    iApplicationLifecycle.onApplicationResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                // The pause is not counted here; the handler delays the decrement so that the next
                // activity's resume can arrive first.
                handler.sendEmptyMessage(MSG_ACTIVITY_PAUSE_OR_DESTROY);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Destruction is counted down through the handler, after any messages already
                // queued.
                handler.sendEmptyMessage(MSG_ACTIVITY_DESTROY);
            }
        });

        // The updater and the client main-process setup run only in the main process.
        if (AppUtils.isMainProcess(instance))
        {
            initIfNeedMainProcess();
            if (onCreateApplication != null)
            {
                onCreateApplication.initMainProcess();
            }
        }

    }

    /**
     * 设置环境
     *
     * @param environment
     */
    public static void setEnvironment(IEnvironment environment)
    {
        // A null environment is rejected with IllegalArgumentException; otherwise it replaces the
        // stored one.
        if (environment == null)
        {
            throw new IllegalArgumentException("You must impl setEnvironment method");
        }
        else
        {
            EdMobileAppCompat.environment = environment;
        }
    }

    /**
     * 初始化全部进程
     */
    public static void initAll(Application application)
    {
        // Stores the application itself, but the environment must already be set, because
        // initIfNeedAllProcess reads it right away.
        instance = application;
        initIfNeedAllProcess();
        if (onCreateApplication != null)
        {
            onCreateApplication.initAll();
        }
    }

    /**
     * 主进程全部使用
     */
    public static void initIfNeedMainProcess()
    {
        initUpdate();
    }


    /**
     * 针对某一项某个
     */
    public static void initIfNeedAllProcess()
    {
        initNVNet();
        // Statistics debug and the stored debug environment are restored only when both base debug
        // and network debug are on in the debug settings.
        if (environment.getDebugSettingConfig().useBaseDebug() && environment
                .getDebugSettingConfig().enableNetDebug())
        {
            Statistics.enableDebug();
            DebugManager.restoreDebugEnv();

        }
        initNovaCodeLog();

        initMApi();
    }

    public static void calledBeforeAll()
    {
        if (onCreateApplication != null)
        {
            onCreateApplication.calledBeforeAll();
        }
    }

    /**
     * 针对某一个被调用但是在什么都调用完更新了之后调用
     */
    public static void calledAfterAll()
    {
        if (onCreateApplication != null)
        {
            onCreateApplication.calledAfterAll();
        }
    }

    public static void initNVNet()
    {
        NVGlobal.setDebug(environment.getBaseConfig().isDebug());
        // The union-id callback reads the UUID from the environment each time the network layer
        // asks for it, not once at init.
        NVGlobal.init(instance, environment.getBaseConfig().getAppId(), environment
                .getNVGlobalConfig().getWNSId(), environment
                .getNVGlobalConfig().getNVGlobalChannel(), new NVGlobal.UnionidCallback()
        {
            @Override
            public String unionid()
            {
                return environment.getBaseConfig().getUUID();
            }
        });
    }

    public static void initNovaCodeLog()
    {
        NovaCodeLog.init(instance.getApplicationContext(), environment
                .getNVCodeLogConfig().getIExtraLogInfo());
    }

    public static void initUpdate()
    {
        // The upgrade manager gets the configured version code, and its third argument is null.
        UpDatePresenter.create(instance, new UpGradeMangerImpl(instance,
                environment.getBaseConfig().getVersionCode(), null));
    }

    public static MApiService initMApi()
    {
        // Without an API configuration no service is set up and null is returned, so callers must
        // handle null.
        if (environment.getMAPIConfig() == null)
        {
            return null;
        }
        // The provider is applied on every call, but the service is built only while mApiService
        // is null; later calls return the same instance.
        MApiServiceConfig.config(environment.getMAPIConfig().getMApiServiceProvider());
        if (mApiService == null)
        {
            KLog.w("mApiService not impl,will use DefaultMApiService");
            mApiService = new DefaultMApiService(instance)
            {
                // Passes request transformation to DebugManager.transferRequest.
                @Override
                protected Request transferRequest(Request request)
                {
                    return DebugManager.transferRequest(request);
                }
            };
            BaseMAPIServiceManager.initMapiService(mApiService);
            ResponseUnauthorizedListener unauthorizedListener = environment
                    .getMAPIConfig().getResponseUnauthorizedListener();
            // The unauthorized listener is optional, and is attached only on the call that creates
            // the default service.
            if (unauthorizedListener != null)
            {
                ((DefaultMApiService)mApiService).setResponseUnauthorizedListener(unauthorizedListener);
            }

        }
        return mApiService;

    }

    public static void initMetric()
    {
        // Metrics debug follows the base debug flag, and each network traffic record is logged
        // with its URL under the NETWORK tag.
        Metrics.getInstance().setDebug(environment.getBaseConfig().isDebug())
                .init(instance, environment.getMetricsConfig().getMetricsConfig())
                .recordLaunchStep("app created")
                .addNetworkInterceptor(new MetricsNetworkInterceptor()
                {
                    @Override
                    public void onNetworkTraffic(TrafficRecord tx)
                    {
                        Log.w("NETWORK", tx.getUrl() + "\n" + tx.toString());
                    }
                })
                .addInterceptor(new MetricsDebugInterceptor());
    }

    public static void initKnb()
    {
        // Start time in milliseconds, later turned into elapsed time and logged; for example, a
        // start at 1000 and an end at 1250 logs initKnb:250.
        long key = System.currentTimeMillis();

        // The app id is passed twice: once converted to a string and once as its own value.
        KNBWebManager.init(
                instance, environment.getKNBConfig().getWhiteSetImpl(), new KNBWebManager.ISetting()
                {
                    @Override
                    public boolean isDebug()
                    {
                        return DebugManager.IS_NET_DEBUG;
                    }

                    @Override
                    public int getWebTimeout()
                    {
                        // 25 * 1000 gives a web timeout of 25000 milliseconds.
                        return 25 * 1000;
                    }
                }, environment.getKNBConfig().getAbstractJSBPerformer(), String.valueOf(environment
                        .getBaseConfig().getAppId()),
                environment.getBaseConfig().getAppId(), environment.getKNBConfig()
                        .getEnvironmentImpl());
        key = System.currentTimeMillis() - key;
        Log.e(TAG, "initKnb:" + key);
    }

    public static void initLx()
    {
        Statistics.initStatistics(instance, environment.getStatisticsConfig()
                .getAbsEnvironment());
        // is_test is "1" for debug builds and "0" otherwise.
        Statistics.updateDefaultEnvironment("is_test", environment.getBaseConfig()
                .isDebug() ? "1" : "0");
        // A null or empty configured channel name falls back to order_b.
        Statistics.setDefaultChannelName(TextUtils.isEmpty(environment.getStatisticsConfig()
                .getDefaultChannelName()) ? "order_b" : environment
                .getStatisticsConfig().getDefaultChannelName());
        Statistics.setUUID(GetUUID.getInstance().getUUID(instance));
        // Without custom callbacks, a default wrapper carrying an application switch monitor is
        // registered; otherwise only the configured callbacks are registered.
        if (environment.getStatisticsConfig().getStatisticsActivityLifecycleCallbacks() == null)
        {
            BaseActivityLifecycleCallbacksWrapper statisticsActivityLifecycleCallbacks = new BaseActivityLifecycleCallbacksWrapper();
            statisticsActivityLifecycleCallbacks.addApplicationSwitchMonitor(new BaseApplicationSwitchMonitor());
            instance.registerActivityLifecycleCallbacks(statisticsActivityLifecycleCallbacks);
        }
        else
        {
            instance.registerActivityLifecycleCallbacks(environment.getStatisticsConfig()
                    .getStatisticsActivityLifecycleCallbacks());
        }
    }

    public static void initEpassPort()
    {
        // Elapsed time is measured and logged the same way as in initKnb.
        long key = System.currentTimeMillis();

        //如果是开发版就走预发
        if (DebugManager.isIsNetDebug())
        {
            EPassportSDK.getInstance().setEnv(1);
        }
        else
        {
            EPassportSDK.getInstance().setBetaEnv(false);
        }
        EPassportSDK.getInstance().install(instance, environment.getEpassportConfig()
                .getEPassportTheme(), environment.getEpassportConfig()
                .getEPassportSDKIRequiredParams());

        key = System.currentTimeMillis() - key;
        Log.e(TAG, "epassword:" + key);
    }

    /**
     * Turns pause and destroy notices into counter decrements on the main thread.
     */
    private static class LifeCycleHandler extends Handler
    {
        LifeCycleHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_ACTIVITY_DESTROY)
            {
                // Pre-decrement: only the last destroyed activity, taking the counter from 1 to 0,
                // signals application stop.
                if (--liveCounter == 0)
                {
                    iApplicationLifecycle.onApplicationStop();
                }
            }
            else if (msg.what == MSG_ACTIVITY_PAUSE_OR_DESTROY)
            {
                // Waits 100 ms before counting the pause. Example: A pauses with activeCounter at
                // 1, and B resumes and raises it to 2 with no resume signal. The delayed message
                // then lowers it to 1, so no application pause is reported. If nothing resumes,
                // the count drops to 0 and onApplicationPause runs.
                sendEmptyMessageDelayed(MSG_DELAY_PAUSE_OR_DESTROY, 100);
            }
            else if (msg.what == MSG_DELAY_PAUSE_OR_DESTROY)
            {
                // Only the drop from 1 to 0 signals application pause.
                if (--activeCounter == 0)
                {
                    iApplicationLifecycle.onApplicationPause();
                }
            }
        }
    }
}
