/*
 * Tells JavaScript whether a named app is installed on the device. `onExecute` parses the JSON
 * payload into `InstalledApp`, whose "package" key gives the package name. It then calls
 * `isAppInstalled`, which asks `PackageManager` through the bridge's activity. The answer is
 * returned as `data.installed`, with status 0 when the app is installed and 1 otherwise. The
 * message is always "ok".
 */
package com.meituan.android.mtnb.system;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.JsNativeCommandResult;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public class AppInstalledCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(JsNativeCommandResult jsNativeCommandResult) {

        InstalledApp mAppInfo = new Gson().fromJson(message.getData(), InstalledApp.class);
        InstalledAppResponse response = new InstalledAppResponse();
        InstallAppItem appItem = new InstallAppItem();
        // A missing payload or an empty package name skips the lookup, so `installed` keeps its
        // default of false and the status becomes 1.
        if (mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getPackageName())) {
            appItem.installed = isAppInstalled(mAppInfo.getPackageName());
        }
        // For example, a package that is not on the device makes `getPackageInfo` throw. That
        // exception is caught, `info` stays null, the method returns false, and the status is set
        // to 1.
        response.status = appItem.installed ? 0 : 1;
        response.message = "ok";
        response.data = appItem;
        jsNativeCommandResult.setStatus(10);
        return response;
    }

    /**
     * Returns true only if `getPackageInfo` finds the package. A null bridge or activity also
     * gives false, so that case looks the same as an app that is not installed.
     */
    private boolean isAppInstalled(String packageName) {
        JsNativeBridge jsNativeBridge = getJsBridge();
        if (jsNativeBridge != null && jsNativeBridge.getActivity() != null) {
            PackageManager manager = jsNativeBridge.getActivity().getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    static class InstalledApp {
        /**
         * `package` is a Java keyword, so the JSON key "package" is mapped onto this field by
         * name.
         */
        @SerializedName("package")
        private String packageName;
        private String                  schema;

        public String getSchema() {
            return schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

    }

    private class InstallAppItem {
        boolean installed;
    }

    private class InstalledAppResponse {
        int status;
        String message;
        InstallAppItem data;
    }
}
