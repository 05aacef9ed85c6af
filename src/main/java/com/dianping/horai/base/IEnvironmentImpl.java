/*
 * Supplies the configuration objects that the shared base library asks for through the
 * IEnvironment overrides: app identity, code-log extras, passport, MAPI networking, metrics, KNB
 * web, global channel, statistics and debug settings, plus a crash-reporter config and a MetricX
 * setup. Each getter builds a new anonymous object on every call, and those objects read their
 * values from shared singletons (UUidManager, HoraiAccountManager, ShopConfigManager) and the
 * CommonUtilsKt/EnvironmentKt helpers only when they are queried. As a result, token, uuid and
 * shop id always reflect the current login and shop state. Several configs call getBaseConfig()
 * again instead of holding a reference. initMetricx() reaches everything through the lazily
 * created instance returned by getEnvironment().
 */
package com.dianping.horai.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.codelog.IExtraLogInfo;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.edmobile.base.IEnvironment;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.iconfigs.IBaseConfig;
import com.dianping.edmobile.base.iconfigs.IDebugSettingConfig;
import com.dianping.edmobile.base.iconfigs.IEpassportConfig;
import com.dianping.edmobile.base.iconfigs.IKNBConfig;
import com.dianping.edmobile.base.iconfigs.IMAPIConfig;
import com.dianping.edmobile.base.iconfigs.IMetricsConfig;
import com.dianping.edmobile.base.iconfigs.INVCodeLogConfig;
import com.dianping.edmobile.base.iconfigs.INVGlobalConfig;
import com.dianping.edmobile.base.iconfigs.IStatisticsConfig;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.ActivityUtils;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.EnvironmentKt;
import com.dianping.horai.base.web.HoraiJSBPerformer;
import com.dianping.horai.base.web.HoraiWebEnvionment;
import com.dianping.horai.login.LoginActivity;
import com.dianping.horai.login.LoginUtilsKt;
import com.dianping.horai.view.HoraiDebugView;
import com.dianping.model.SimpleMsg;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.meituan.android.common.metricx.MetricX;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.SnareConfig;
import com.meituan.snare.Strategy;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * nova base 默认配置实现
 * 商户app底层的配置
 */

public class IEnvironmentImpl extends IEnvironment {

    public static final String APP_HOST = "horai";

    /**
     * Shared instance, created on the first getEnvironment() call; initMetricx() resolves all of
     * its values through it.
     */
    private static IEnvironmentImpl environment;

    public static IEnvironmentImpl getEnvironment() {
        if (null == environment)
            environment = new IEnvironmentImpl();
        return environment;
    }

    /**
     * The choice follows CommonUtilsKt.isDebug(), so debug builds report under one token and
     * release builds under another; getMetricsConfig() and initMetricx() both use this, keeping
     * the two metric paths on the same target.
     */
    public static String getPerfToken() {
        return CommonUtilsKt.isDebug() ? "YOUR_DEBUG_PERF_TOKEN" : "YOUR_RELEASE_PERF_TOKEN";
    }

    /**
     * Uses the same debug/release split as getPerfToken(), so the app name always matches the
     * token chosen.
     */
    public static String getPerfName() {
        return CommonUtilsKt.isDebug() ? "paidui_test" : "paidui";
    }

    @Override
    public IBaseConfig getBaseConfig() {
        // A new IBaseConfig is built per call, and each getter reads its value live when called,
        // so nothing is cached between calls.
        return new IBaseConfig() {

            @Override
            public boolean isDebug() {
                return CommonUtilsKt.isDebug();
            }

            @Override
            public int getAppId() {
                return CommonUtilsKt.getAppId(EdMobileAppCompat.instance());
            }

            @Override
            public String getImei() {
                return CommonUtilsKt.imei();
            }

            @Override
            public String getMapiUserAgent() {
                return EnvironmentKt.mapiUserAgent();
            }

            @Override
            public String getVersionName() {
                return EnvironmentKt.versionName();
            }

            @Override
            public int getVersionCode() {
                // pkgInfo() can yield null, and the version code then falls back to 0, so callers
                // always get a number.
                PackageInfo packageInfo = EnvironmentKt.pkgInfo();
                return null != packageInfo ? packageInfo.versionCode : 0;
            }

            @Override
            public String getAppChannel() {
                return CommonUtilsKt.getChannel(EdMobileAppCompat.instance());
            }

            @Override
            public String getUuid() {
                // The two uuid getters differ only in case and map to different UUidManager
                // methods, getUuid() and getUUid(); keep each pairing as it is.
                return UUidManager.INSTANCE.getUuid();
            }

            @Override
            public String getUUID() {
                return UUidManager.INSTANCE.getUUid();
            }

            @Override
            public String getAppHost() {
                return APP_HOST;
            }

            @Override
            public String getAppKey() {
                return "horaiapp";
            }

            @Override
            public String getAppMetaData(Context context, String s) {
                // Returns null for every key, whatever the context.
                return null;
            }

            @Override
            public String getAppSecret() {
                return "YOUR_APP_SECRET";
            }

            @Override
            public String getWifiMac() {
                return "";
            }
        };
    }

    @Override
    public INVCodeLogConfig getNVCodeLogConfig() {
        return new INVCodeLogConfig() {
            @Override
            public IExtraLogInfo getIExtraLogInfo() {
                return new IExtraLogInfo() {
                    @Override
                    public String getAppId() {
                        // Builds a fresh base config and turns its int app id into text.
                        return String.valueOf(getBaseConfig().getAppId());
                    }

                    @Override
                    public String getUnionId() {
                        return UUidManager.INSTANCE.getUUid();
                    }

                    @Override
                    public JSONObject getOptionalData() {
                        // The object is built anew per call and returned even when a put or the
                        // lookup throws. If the package lookup fails, "mapId" is already set and
                        // only "appVersion" is missing.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("mapId", getBaseConfig().getMapiUserAgent());
                            // Looks up this app's own package with flags 0, which requests only
                            // the basic fields such as versionName.
                            PackageInfo pi = EdMobileAppCompat.instance().getPackageManager().getPackageInfo(EdMobileAppCompat.instance().getPackageName(), 0);
                            jsonObject.put("appVersion", pi.versionName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                };
            }
        };
    }

    @Override
    public IEpassportConfig getEpassportConfig() {
        // The current version name is passed to the login helper, which builds the passport config
        // from it.
        return LoginUtilsKt.getEpassportSDKConfig(getBaseConfig().getVersionName());
    }

    @Override
    public IMAPIConfig getMAPIConfig() {
        return new IMAPIConfig() {
            @Override
            public MApiServiceProvider getMApiServiceProvider() {
                // The provider's methods read the token and uuid on each call, so the next request
                // after a login or logout picks up the new values.
                return new MApiServiceProvider() {
                    @Override
                    public String token() {
                        return HoraiAccountManager.getInstance().getToken();
                    }

                    @Override
                    public String unionid() {
                        return UUidManager.INSTANCE.getUUid();
                    }

                    @Override
                    public List<NameValuePair> defaultHeaders() {
                        List<NameValuePair> defaultHeaders = new ArrayList<>();
                        defaultHeaders.add(new BasicNameValuePair("User-Agent", EnvironmentKt.mapiUserAgent()));
                        defaultHeaders.add(new BasicNameValuePair("pragma-os", EnvironmentKt.mapiUserAgent()));
                        defaultHeaders.add(new BasicNameValuePair("pragma-device", CommonUtilsKt.imei()));
                        defaultHeaders.add(new BasicNameValuePair("pragma-uuid", UUidManager.INSTANCE.getUUid()));
                        defaultHeaders.add(new BasicNameValuePair("pragma-token", HoraiAccountManager.getInstance().getToken()));
                        defaultHeaders.add(new BasicNameValuePair("pragma-logintype", String.valueOf(HoraiAccountManager.getInstance().loginType())));
                        defaultHeaders.add(new BasicNameValuePair("pragma-shopid", String.valueOf(ShopConfigManager.getInstance().getShopId())));
                        defaultHeaders.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
                        return defaultHeaders;
                    }

                    @Override
                    public String newToken() {
                        return "";
                    }
                };
            }

            @Override
            public ResponseUnauthorizedListener getResponseUnauthorizedListener() {
                // Runs on unauthorized responses. Shops with client login return at once.
                // Otherwise the response is logged only when a shop id is set, and the user is
                // then logged out unless the top activity is already the login screen or free
                // login is active.
                return (SimpleMsg msg) -> {
                    if (ShopConfigManager.getInstance().isClientLogin())
                        return;
                    if (CommonUtilsKt.getShopId() != 0) {
                        CommonUtilsKt.sendNovaCodeLog(IEnvironmentImpl.class, "responseUnauthorized", AppContext.getGson().toJson(msg));
                    }
                    String loginMsg = "账号失效，请重新登录";
                    // With no tracked activities nothing happens past the log step.
                    int count = ActivityUtils.INSTANCE.getActivities().size();
                    if (count >= 1) {
                        // The last list entry is taken as the top activity; if get() yields null,
                        // instanceof is false and the logout still goes ahead.
                        if (!(ActivityUtils.INSTANCE.getActivities().get(count - 1).get() instanceof LoginActivity) &&
                                !HoraiAccountManager.getInstance().isFreeLogin()) {
                            // Status codes 4001 and 4004 each swap in their own message, and any
                            // other code keeps the generic one. The status code is passed on to
                            // logout() in every case.
                            if (msg.statusCode() == 4001) {
                                loginMsg = "该账号已经在其他设备上登录，请重新登录";
                            } else if (msg.statusCode() == 4004){
                                loginMsg = "该门店排队业务已关闭";
                            }
                            HoraiAccountManager.getInstance().logout(loginMsg, msg.statusCode());
                        }
                    }
                };
            }
        };

    }

    @Override
    public IMetricsConfig getMetricsConfig() {
        return new IMetricsConfig() {
            @Override
            public String metricsToken() {
                return getPerfToken();
            }

            @Override
            public String metricsAppName() {
                return getPerfName();
            }

            @Override
            public MetricsConfig getMetricsConfig() {
                return new MetricsConfig() {
                    @Override
                    public String getUuid() {
                        return UUidManager.INSTANCE.getUUid();
                    }

                    @Override
                    public String getToken() {
                        // Delegates to the enclosing IMetricsConfig, so metricsToken() and this
                        // value can't drift apart.
                        return metricsToken();
                    }

                    @Override
                    public String getAppName() {
                        return metricsAppName();
                    }

                    @Override
                    public String getChannel() {
                        return CommonUtilsKt.getChannel(EdMobileAppCompat.instance());
                    }

                    @Override
                    public Strategy getReportStrategy() {
                        // In debug builds every exception is reported; release builds fall back to
                        // the superclass MetricsConfig strategy.
                        return getBaseConfig().isDebug() ? new Strategy() {
                            @Override
                            public boolean needReport(int pid, Thread t, Throwable e, ExceptionHandler handler) {
                                return true;
                            }
                        } : super.getReportStrategy();
                    }

                    @Override
                    public String getUserId() {
                        // The shop id is reported as text, so an unset shop id of 0 shows up as
                        // "0".
                        return String.valueOf(ShopConfigManager.getInstance().getShopId());
                    }
                };
            }
        };
    }

    @Override
    public IKNBConfig getKNBConfig() {
        return new IKNBConfig() {
            @Override
            public KNBWebManager.IWhiteSet getWhiteSetImpl() {
                // Each KNB getter returns a new instance per call: the default white set, the
                // Horai JS bridge performer and the Horai web environment.
                return new DefaultWhiteSetImpl();
            }

            @Override
            public AbstractJSBPerformer getAbstractJSBPerformer() {
                return new HoraiJSBPerformer();
            }

            @Override
            public KNBWebManager.IEnvironment getEnvironmentImpl() {
                return new HoraiWebEnvionment();
            }
        };
    }

    @Override
    public INVGlobalConfig getNVGlobalConfig() {
        return new INVGlobalConfig() {
            @Override
            public String getNVGlobalChannel() {
                return CommonUtilsKt.getChannel(EdMobileAppCompat.instance());
            }

            @Override
            public int getWNSId() {
                // The WNS id is always 0.
                return 0;
            }
        };
    }

    @Override
    public IStatisticsConfig getStatisticsConfig() {
        return new IStatisticsConfig() {

            @Override
            public AbsEnvironment getAbsEnvironment() {
                return new AbsEnvironment() {
                    @Override
                    public String getCh() {
                        String ch = CommonUtilsKt.getChannel(EdMobileAppCompat.instance());
                        // TextUtils.isEmpty covers null too, so a missing channel becomes ""
                        // instead of null.
                        return TextUtils.isEmpty(ch) ? "" : ch;
                    }

                    @Override
                    public String getAPP() {
                        return EnvironmentKt.versionName();
                    }

                    @Override
                    public String getUUID() {
                        return UUidManager.INSTANCE.getUUid();
                    }

                    @Override
                    public String getLat() {
                        // Location and lch fields are always empty strings.
                        return "";
                    }

                    @Override
                    public String getLch() {
                        return "";
                    }

                    @Override
                    public String getLng() {
                        return "";
                    }
                };
            }

            @Override
            public StatisticsActivityLifecycleCallbacks getStatisticsActivityLifecycleCallbacks() {
                // Returns null, so no statistics lifecycle callbacks are supplied.
                return null;
            }

            @Override
            public String getDefaultChannelName() {
                return "order_b";
            }
        };
    }

    @Override
    public IDebugSettingConfig getDebugSettingConfig() {
        return new IDebugSettingConfig() {
            @Override
            public String getTunnelMockIp() {
                // The tunnel mock address, the port and the default schemas all defer to the
                // superclass; only the setting view is customized.
                return super.getTunnelMockIp();
            }

            @Override
            public int getTunnelMockPort() {
                return super.getTunnelMockPort();
            }

            @Override
            public String[] getDefaultSchemas() {
                return super.getDefaultSchemas();
            }

            @Override
            public View getSettingView() {
                // The debug view is built on the application instance rather than on an activity.
                return new HoraiDebugView(EdMobileAppCompat.instance());
            }
        };
    }

    public CrashReporterConfig getCrashReporterConfig() {
        return new CrashReporterConfig() {
            @Override
            public SnareConfig getSnareConfig() {
                return new SnareConfig()
                        .enableFDWatchDog()
                        .enableMemoryWatchDog()
                        .enableThreadWatchDog();
            }

            @Override
            public String getUserId() {
                // The shop id comes from CommonUtilsKt here, whereas the metrics user ids read it
                // from ShopConfigManager.
                return String.valueOf(CommonUtilsKt.getShopId());
            }

            @Override
            public CrashReportStrategy getCrashReportStrategy() {
                // Returns whether to report a crash. A null trace is reported, and any trace
                // containing "DeadSystemException" is dropped; for example
                // "android.os.DeadSystemException at …" yields false. The mainThread flag plays no
                // part.
                return (String stackTrace, boolean mainThread) -> {
                    if (stackTrace == null) return true;
                    return !stackTrace.contains("DeadSystemException");
                };
            }

            @Override
            public boolean isLoganEnable() {
                // Logan logging is always on for crash reports.
                return true;
            }
        };
    }

    /**
     * Each getter resolves through getEnvironment() at the moment MetricX calls it, so the
     * version, channel, uuid and shop id follow the current state instead of the values at
     * registration.
     */
    public static void initMetricx() {
        MetricX.getInstance().setAppEnvironment(new MetricX.AppEnvironment() {

            @Override
            public String getAppVersion() {
                return getEnvironment().getBaseConfig().getVersionName();
            }

            @Override
            public long getVersionCode() {
                // The int version code is widened to long and is 0 when the package info is
                // unavailable.
                return getEnvironment().getBaseConfig().getVersionCode();
            }

            @Override
            public String getToken() {
                return getPerfToken();
            }

            @Override
            public String getAppName() {
                return getPerfName();
            }

            @Override
            public String getChannel() {
                return getEnvironment().getBaseConfig().getAppChannel();
            }

            @Override
            public String getUuid() {
                return getEnvironment().getBaseConfig().getUuid();
            }

            @Override
            public String getUserId() {
                return String.valueOf(ShopConfigManager.getInstance().getShopId());
            }
        });
    }
}
