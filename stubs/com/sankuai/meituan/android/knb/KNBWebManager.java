// Stand-in for the KNB (Titans) web container's KNBWebManager: keeps the settings and environment the app
// hands over at start-up.
package com.sankuai.meituan.android.knb;

import android.content.Context;

public final class KNBWebManager {
    private static Context sContext;
    private static IWhiteSet sWhiteSet;
    private static ISetting sSetting;
    private static IEnvironment sEnvironment;
    private static String sAppIdText;
    private static int sAppId;

    private KNBWebManager() {
    }

    /**
     * @param jsbPerformer the app's JS-bridge performer (com.dianping.titansadapter.AbstractJSBPerformer);
     *                     the stand-in container runs no JS bridge.
     */
    public static void init(Context context, IWhiteSet whiteSet, ISetting setting, Object jsbPerformer,
            String appIdText, int appId, IEnvironment environment) {
        sContext = context == null ? null : context.getApplicationContext();
        sWhiteSet = whiteSet;
        sSetting = setting;
        sAppIdText = appIdText;
        sAppId = appId;
        sEnvironment = environment;
    }

    public static boolean isDebug() {
        return sSetting != null && sSetting.isDebug();
    }

    /** Page load timeout in milliseconds (25 s when no setting was given). */
    public static int getWebTimeout() {
        return sSetting == null ? 25000 : sSetting.getWebTimeout();
    }

    public static IEnvironment getEnvironment() {
        return sEnvironment;
    }

    public static Context getContext() {
        return sContext;
    }

    public interface ISetting {
        boolean isDebug();

        int getWebTimeout();
    }

    /** The hosts a page may come from; the stand-in container loads any URL it is given. */
    public interface IWhiteSet {
    }

    /** What pages may learn about the app, the user and the device. */
    public interface IEnvironment {
        String getKNBAppId();

        String getWebviewUri();

        String getUUID();

        String getCityId();

        String getCityName();

        String getLat();

        String getLng();

        String getUserId();

        String getUserToken();

        String getDeviceId();

        String getFingerprint();

        String getLocateCityId();

        String getLocateCityName();

        default String getPerfToken() {
            return "";
        }
    }
}
