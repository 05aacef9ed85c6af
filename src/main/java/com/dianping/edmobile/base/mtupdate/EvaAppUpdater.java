/*
 * Starts an update check through UpdateManagerV2. The main update overload configures the caller's
 * UpdateCallBack and reads the channel, version code and host from the app's base config. It then
 * sends these to getUpdateInfo together with the device make and model and the logged-in account
 * id. The result arrives later in the callback, which is also returned so the caller can keep it,
 * for example to call onDestory. The shorter overloads default showToast to true and the view to a
 * new DefaultUpdateDialogView. Builder is a separate path where the caller supplies every request
 * value.
 */
package com.dianping.edmobile.base.mtupdate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.debug.DebugManager;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.epassport.EPassportSDK;
import com.meituan.uuid.GetUUID;

import java.util.HashMap;
import java.util.Map;

public class EvaAppUpdater {

    public static final String TAG = "EvaAppUpdater";

    public static UpdateCallBack update(Context context, boolean isTV, boolean showToast, String appHost, String md5,
                                        IUpdateDialogView iUpdateDialogView,
                                        UpdateCallBack callBack) {
        // The update library's debug mode follows DebugManager's network debug flag.
        UpdateManagerV2.setDebug(DebugManager.isIsNetDebug());
        String channel = EdMobileAppCompat.getEnvironment().getBaseConfig().getAppChannel();
        Log.e(TAG, "eva channel:" + channel);
        int versionCode = EdMobileAppCompat.getEnvironment().getBaseConfig().getVersionCode();
        Log.e(TAG, "eva versionCode:" + versionCode);
        // Device manufacturer and model are sent as extra request parameters.
        Map<String, String> params = new HashMap<>();
        params.put("deviceProvider", android.os.Build.MANUFACTURER);
        params.put("deviceType", android.os.Build.MODEL);
        // These values must be on the callback before the request, because onUpdateInfoBack reads
        // them when the answer arrives.
        callBack.setiUpdateDialogView(iUpdateDialogView);
        callBack.setShowToast(showToast);
        callBack.setMD5(md5);
        callBack.isTv = isTV;
        // A null or empty appHost falls back to the configured host. The account id comes from
        // EPassportSDK's current user. The fifth argument is fixed at 0, and the slot Builder
        // fills with useDIff is false here.
        UpdateManagerV2
                .getInstance(context)
                .setUUID(GetUUID.getInstance().getUUID(context))
                .getUpdateInfo(
                        versionCode,
                        channel,
                        TextUtils.isEmpty(appHost) ? EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost() : appHost,
                        EPassportSDK.getInstance().getUser(context).getBizAcctId(),
                        0,
                        false,
                        params,
                        callBack
                );
        return callBack;
    }


    public static UpdateCallBack update(Context context, boolean isTV, String appHost, String md5,
                                        UpdateCallBack callBack) {
        // Passes showToast true and a new DefaultUpdateDialogView built on the given context.
        return update(context, isTV, true, appHost, md5, new DefaultUpdateDialogView(context), callBack);
    }

    public static UpdateCallBack update(Context context, boolean isTV, String md5, UpdateCallBack callBack) {
        // An empty appHost makes the main overload use the configured host.
        return update(context, isTV, true, "", md5, new DefaultUpdateDialogView(context), callBack);
    }

    /**
     * Fields the caller never sets keep Java defaults: null, 0 or false.
     */
    public static class Builder {
        Context context;
        String channel;
        long userId;
        String appName;
        int versionCode;
        boolean isDebug;
        boolean useDIff;
        OnUpdateInfoCallBack callBack;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUseDIff(boolean isUse) {
            this.useDIff = isUse;
            return this;
        }

        public Builder setCallBack(OnUpdateInfoCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * Sends the request with the Builder's stored values plus device make and model, using the
         * callback passed in here. Nothing is returned; the result arrives through that callback.
         */
        public void build(OnUpdateInfoCallBack callBack) {
            Map<String, String> params = new HashMap<>();
            params.put("deviceProvider", Build.MANUFACTURER);
            params.put("deviceType", Build.MODEL);
            UpdateManagerV2
                    .getInstance(context)
                    .setUUID(GetUUID.getInstance().getUUID(context))
                    .getUpdateInfo(
                            versionCode,
                            channel,
                            appName,
                            userId,
                            0,
                            useDIff,
                            params,
                            callBack
                    );
        }
    }
}
