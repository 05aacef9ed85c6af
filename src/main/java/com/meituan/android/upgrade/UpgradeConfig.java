/*
 * Defines the settings an app supplies to the upgrade code: abstract methods it must implement,
 * such as the call factory, identifiers, signature MD5 and custom UI options, and overridable ones
 * with defaults.
 */
package com.meituan.android.upgrade;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Map;

public abstract class UpgradeConfig {
    public abstract RawCall.Factory getCallFactory();

    public abstract String channel();

    public abstract String cityId();

    public abstract String userId();

    public abstract String uuid();

    public abstract String ddAppName();

    /**
     * version code for current app itself
     */
    public long versionCode() {
        // -1 unless a subclass reports its own version code.
        return -1;
    }

    /**
     * current signature md5
     */
    public abstract String getSignatureMd5();

    public String getBaseUrl() {
        return "";
    }

    /**
     * 默认true，下载完成后立即安装
     */
    public boolean installRightAfterDownloaded() {
        return true;
    }

    /**
     * 默认不启用差量包
     */
    public boolean useDiff() {
        return false;
    }

    /**
     * 点击升级后是否在后台下载，默认true
     */
    public boolean downloadBackgroundWhenUpgradeClicked() {
        return true;
    }

    /**
     * Silent download on Wi-Fi stays off unless a subclass overrides this.
     */
    public boolean enableSilentDownloadOnWifi() {
        return false;
    }

    /**
     * 自定义升级UI
     */
    public abstract UpgradeUIOptions customUiOptions();

    public Map<String, String> extraRequestParams() {
        // Returns null, not an empty map, when not overridden.
        return null;
    }

    /**
     * babel日志上报类型，默认null
     */
    public String babelReportType() {
        return null;
    }
}
