/*
 * Holds debug-network state in static fields and SharedPreferences and applies it to NVNetwork,
 * EPassport and the statistics SDK. restoreDebugEnv reads the saved environment choices and
 * switches domains, the tunnel address, mock mode and the static flags to match. It also creates
 * the debugAgent, which transferRequest consults for every outgoing request to add an error rate,
 * a delay, a domain rewrite and an HTTP proxy. The get/set pairs persist the choices under fixed
 * preference keys, and startSchema and startWeb open in-app pages through the app's own URL
 * scheme.
 */
package com.dianping.edmobile.base.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.edmobile.base.IEnvironment;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.debug.debugagent.DebugDomainManager;
import com.dianping.edmobile.base.debug.debugagent.MApiDebug;
import com.dianping.edmobile.base.iconfigs.IDebugSettingConfig;
import com.dianping.edmobile.base.utils.SpUtil;
import com.dianping.edmobile.base.utils.log.KLog;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.util.Log;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class DebugManager {

    /**
     * Fallback tunnel address for the beta environment, used only when the environment supplies no
     * IDebugSettingConfig.
     */
    public static final String TUNNEL_MOCK_IP = "10.72.197.200";

    public static final int TUNNEL_MOCK_PORT = 8000;

    /**
     * Set by restoreDebugEnv: true for beta and mock, false for online; read through isIsNetDebug.
     */
    public static boolean IS_NET_DEBUG = false;

    /**
     * Values stored under the "debug_env" key; any other stored value matches no case in
     * restoreDebugEnv and leaves networking as it was.
     */
    public static final int DEBUG_ENV_ONLINE = 0;
    public static final int DEBUG_ENV_BETA = 1;
    public static final int DEBUG_ENV_MOCK = 2;

    public static final int DEBUG_EPASSPORT_ENV_ONLINE = 0;
    public static final int DEBUG_EPASSPORT_ENV_BETA = 1;

    /**
     * Recreated on every restoreDebugEnv call; while it is null, transferRequest returns requests
     * unchanged.
     */
    public static MApiDebug debugAgent;
    public static IDebugSettingConfig debugSettingConfig;

    public static final String WEB = "web";
    public static final String DEBUG = "debug";

    //use for NVAppMockManager
    public static boolean mockEnabled = false;

    /**
     * Applies the EPassport choice first and the general environment second. With the general
     * environment set to online, the second switch calls setBetaEnv(false) again, so EPassport
     * ends up non-beta even when its own saved choice is beta.
     */
    public static void restoreDebugEnv() {
        debugAgent = new MApiDebug();
        IEnvironment env = EdMobileAppCompat.getEnvironment();
        debugSettingConfig = env.getDebugSettingConfig();
        int epassport_env = getEPassportEnv();
        switch (epassport_env) {
            case DEBUG_EPASSPORT_ENV_ONLINE:
                //线上
                EPassportSDK.getInstance().setBetaEnv(false);
                break;
            case DEBUG_EPASSPORT_ENV_BETA:
                //测试
                EPassportSDK.getInstance().setEnv(1);
                break;
        }
        int env_setting = getDebugEnv();
        switch(env_setting) {
             case DEBUG_ENV_ONLINE:
                 DebugDomainManager.getInstance().updateAllDomain(DebugDomainManager.DebugDomainEnv.ONLINE);
                 NVGlobal.setDebug(false);
                 NVAppMockManager.instance().mock(false);
                 NVGlobal.debugTunnelAddress(null, 0);
                 IS_NET_DEBUG = false;
                 mockEnabled = false;
                 EPassportSDK.getInstance().setBetaEnv(false);
                 // Clearing the saved mock id makes registerMock a no-op until a new id is stored.
                 setMockMIS("");
                 break;
            case DEBUG_ENV_BETA:
                //测试
                DebugDomainManager.getInstance().updateAllDomain(DebugDomainManager.DebugDomainEnv.BETA);
                NVGlobal.setDebug(true);
                NVAppMockManager.instance().mock(false, false);
                if (debugSettingConfig != null) {
                    // The configured tunnel address takes precedence over the TUNNEL_MOCK_IP/PORT
                    // constants.
                    NVGlobal.debugTunnelAddress(debugSettingConfig.getTunnelMockIp(), debugSettingConfig.getTunnelMockPort());
                } else {
                    NVGlobal.debugTunnelAddress(TUNNEL_MOCK_IP, TUNNEL_MOCK_PORT);
                }
                EPassportSDK.getInstance().setEnv(1);
                IS_NET_DEBUG = true;
                mockEnabled = false;
                setMockMIS("");
                break;
            // The mock case neither updates domains nor touches the tunnel address or the saved
            // mock id, so whatever the previous configuration set stays in effect.
            case DEBUG_ENV_MOCK:
                //mock
                NVGlobal.setDebug(true);
                NVAppMockManager.instance().setMockUrl("https://appmock.example");
                NVAppMockManager.instance().mock(true);
                mockEnabled = true;
                IS_NET_DEBUG = true;
            break;
        }
    }


    /**
     * Does nothing when no id is saved. Otherwise it writes the same id back, enables debug and
     * mock mode, and registers the id with the mock service; both callbacks are empty, so the
     * outcome of the registration is ignored.
     */
    public static void registerMock() {
        String mis = getMockMIS();
        if(!TextUtils.isEmpty(mis)) {
            //设置MIS号
            setMockMIS(mis);

            NVGlobal.setDebug(true);
            NVAppMockManager.instance().mock(true);
            NVAppMockManager.instance().registerMock("https://appmock.example/mw/register?_=0__0&uid=" + mis, new NVAppMockManager.RegisterCallback() {
                @Override
                public void success() {

                }

                @Override
                public void failed(String error) {

                }
            });
        }
    }

    /**
     * Points the statistics SDK at the same registration URL, built with the given id, after
     * enabling its debug and mock modes.
     */
    public static void setLXMock(String mis) {
        //统计 SDK 开启 mock
        Statistics.enableDebug();
        Statistics.enableMock();
        Statistics.setMockUri(Uri.parse("https://appmock.example/mw/register?_=0__0&uid=" + mis));
    }

    public static void disableLXMock() {
        Statistics.disableMock();
        Statistics.disableDebug();
    }

    /**
     * Returns DEBUG_ENV_ONLINE when nothing has been saved yet.
     */
    public static int getDebugEnv() {
        return SpUtil.getInt(EdMobileAppCompat.instance(), "debug_env", DEBUG_ENV_ONLINE);
    }

    public static void setDebugEnv(int env) {
        SpUtil.putInt(EdMobileAppCompat.instance(), "debug_env", env);
    }

    public static int getEPassportEnv() {
        return SpUtil.getInt(EdMobileAppCompat.instance(), "debug_epassport_env", DEBUG_EPASSPORT_ENV_ONLINE);
    }

    public static void setEPassportEnv(int env) {
        SpUtil.putInt(EdMobileAppCompat.instance(), "debug_epassport_env", env);
    }


    public static String getMockMIS() {
        return SpUtil.getString(EdMobileAppCompat.instance(), "debug_mock_mis", "");
    }

    public static void setMockMIS(String env) {
        SpUtil.putString(EdMobileAppCompat.instance(), "debug_mock_mis", env);
    }

    public String getDebugSchema() {
        return SpUtil.getString(EdMobileAppCompat.instance(), "debug_scheme", "");
    }

    public void setDebugSchema(String debug_scheme) {
        SpUtil.putString(EdMobileAppCompat.instance(), "debug_scheme", debug_scheme);
    }

    public static void startSchema(Context context, String schema){
        try {
            Uri.Builder builder = Uri.parse(EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost() + "://" + schema).buildUpon();
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());

            if(!context.getPackageManager()
                    .queryIntentActivities(intent, 0).isEmpty()){
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //TODO:目前无动画
                context.startActivity(intent);
            }else{
                KLog.e("schema is not valid");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like startSchema, but the host is always "web" and the page address travels in the "url"
     * extra.
     */
    public static void startWeb(Context context, String url){
        try {
            Uri.Builder builder = Uri.parse(EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost() + "://web").buildUpon();
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());

            if(!context.getPackageManager()
                    .queryIntentActivities(intent, 0).isEmpty()){
                intent.putExtra("url", url);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //TODO:目前无动画
                context.startActivity(intent);
            }else{
                KLog.e("schema is not valid");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Request transferRequest(Request request) {

        if (debugAgent == null) {
            return request;
        }

        // Both the error rate and the delay are set again on every request, so changes to
        // debugAgent take effect on the next call.
        if(debugAgent.failHalf) {
            NVGlobal.debugErrorPercent(50);
        }else {
            NVGlobal.debugErrorPercent(0);
        }

        NVGlobal.debugDelay((int)debugAgent.delay);

        String requestUrl = request.url();
        int pos = requestUrl.indexOf("://") + 3;    //3 是 :// 的长度
        int pos_ = requestUrl.indexOf('/', pos);
        String domainHost = pos_ < 0 ? null : requestUrl.substring(pos, pos_);
        String domain = pos_ < 0 ? null : DebugDomainManager.getInstance().getDomain(domainHost);
        if (!TextUtils.isEmpty(domain)) {
            requestUrl = switchDomain(domain, requestUrl);
        }

        Proxy proxy = null;
        String proxyName = debugAgent.proxy;
        int proxyPort = debugAgent.proxyPort;
        // A proxy is built only when both a name and a positive port are set; otherwise null is
        // passed to the builder.
        if (!TextUtils.isEmpty(proxyName) && proxyPort > 0) {
            InetSocketAddress  sa = new InetSocketAddress(proxyName, proxyPort);
            proxy = new Proxy(Proxy.Type.HTTP, sa);
        }
        return request.newBuilder().url(requestUrl).proxy(proxy).build();
    }


    public static boolean isIsNetDebug() {
        return IS_NET_DEBUG;
    }


    //切换域名
    private static String switchDomain(String domain, String requestUrl) {

        if (!domain.startsWith("http://") &&
                !domain.startsWith("https://")) {
            domain = "https://" + domain;
        }
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }

        int headerLength = 10;     //跳过协议头，从 host 部分开始找 path

        String originUrlWithPath = requestUrl.substring(requestUrl.indexOf("/", headerLength) + 1);

        String finalUrl = domain + originUrlWithPath;

        Log.i("mapi", "mapi_debug url:" + finalUrl);

        return finalUrl;
    }

}
