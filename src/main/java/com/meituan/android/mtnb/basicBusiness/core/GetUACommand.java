/*
 * Answers a JavaScript request with a description of the running app and device. It returns a
 * fixed platform and app name, the version name and package name read through the bridge's
 * `Activity`, `Build.MODEL` and `Build.VERSION.SDK`. The result nests `UserAgent` inside
 * `UserAgentInfo.info`, inside `UserAgentResponse.data`. Each helper returns "" when the bridge or
 * its activity is null, so the response is always built.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.JsNativeCommandResult;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public class GetUACommand extends JsAbstractWebviewCodeCommand{
    @Override
    protected Object onExecute(JsNativeCommandResult jsNativeCommandResult) {
        UserAgentResponse userAgentResponse = new UserAgentResponse();
        UserAgent userAgent = new UserAgent();
        userAgent.platform = "android";
        userAgent.appName = "meituan";
        userAgent.appVersion = getVersionName();
        userAgent.packageId = getPackageName();
        userAgent.osName = Build.MODEL;
        // `Build.VERSION.SDK` is the API level as a string, for example "29", not a release name.
        userAgent.osVersion = Build.VERSION.SDK;
        // No branch here fails, so the response always carries status 0 and the message "ok".
        jsNativeCommandResult.setStatus(10);
        userAgentResponse.status = 0;
        userAgentResponse.message = "ok";
        UserAgentInfo userAgentInfo = new UserAgentInfo();
        userAgentInfo.info = userAgent;
        userAgentResponse.data = userAgentInfo;
        return userAgentResponse;
    }

    /**
     * Looks up the version name of the host's own package, using the same activity that
     * `getPackageName` reads.
     */
    private String getVersionName() {
        JsNativeBridge jsNativeBridge = getJsBridge();
        if (jsNativeBridge != null) {
            Activity activity = jsNativeBridge.getActivity();
            if (activity != null) {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(
                            activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the lookup threw `NameNotFoundException`, `packageInfo` stays null and the
                // version becomes "" instead of causing a null dereference.
                return packageInfo == null ? "" : packageInfo.versionName;
            }
        }
        return "";
    }

    /**
     * Returns "" when there is no bridge or activity, which matches the fallback in
     * `getVersionName`.
     */
    private String getPackageName() {
        JsNativeBridge jsNativeBridge = getJsBridge();
        if (jsNativeBridge != null) {
            Activity activity = jsNativeBridge.getActivity();
            if (activity != null) {
                return activity.getPackageName();
            }
        }
        return "";
    }

    /**
     * The envelope returned to JavaScript. `data.info` holds the fields filled in above.
     */
    class UserAgentResponse {
        int status;
        String message;
        UserAgentInfo data;
    }

    class UserAgentInfo {
        UserAgent info;
    }

    class UserAgent {
        String platform;
        String appName;
        String appVersion;
        String packageId;
        String osName;
        String osVersion;
    }
}
