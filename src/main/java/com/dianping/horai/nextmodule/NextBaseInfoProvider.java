/*
 * Gathers account, device and build facts as strings and ints for the device SDK environment and
 * for request headers. Account values come from HoraiAccountManager's current AccountInfo and fall
 * back to "0" when none is loaded. The device id is read from DeviceSdkConfig, and version values
 * are read from the app package on each call. The singleton is created lazily, and its only state
 * is a cached MAC address.
 */
package com.dianping.horai.nextmodule;

import android.text.TextUtils;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.nextmodule.util.MacUtil;
import com.dianping.logreportswitcher.utils.Utils;
import com.sankuai.ng.component.devicesdk.DeviceSdkConfig;

public class NextBaseInfoProvider {
    private static NextBaseInfoProvider instance;
    private String macAddr;

    public static NextBaseInfoProvider getInstance() {
        if (instance == null) {
            instance = new NextBaseInfoProvider();
        }
        return instance;
    }


    public boolean isLogined() {
        return true;
    }

    public String getToken() {
        return HoraiAccountManager.getInstance().getLoginToken();
    }

    public String getMerchantNo() {
        AccountInfo info = HoraiAccountManager.getInstance().getAccountInfo();
        // An empty merchant number also falls back to "0". getTenantId differs: it returns
        // whatever the account holds, even an empty value.
        if (info != null && !TextUtils.isEmpty(info.getMerchantNo())) {
            return info.getMerchantNo();
        }
        return "0";
    }

    public String getTenantId() {
        AccountInfo info = HoraiAccountManager.getInstance().getAccountInfo();
        if (info != null) {
            return info.getTenantId();
        }
        return "0";

    }

    public String getPoiId() {
        AccountInfo info = HoraiAccountManager.getInstance().getAccountInfo();
        if (info != null && !TextUtils.isEmpty(info.getPoiId())) {
            return info.getPoiId();
        }
        return "0";
    }

    /**
     * Parses the string form, so the fallback yields 0. A poi id that is not a decimal integer
     * makes Integer.parseInt throw NumberFormatException.
     */
    public int getPoiIdInt() {
        return Integer.parseInt(getPoiId());
    }

    /**
     * 新版的账号id
     */
    public String getId() {
        return HoraiAccountManager.getInstance().getAccountInfo().getBizAccountId();
    }

    public String getDeviceId() {
        return String.valueOf(DeviceSdkConfig.getDeviceId());
    }

    public int getDeviceIdInt() {
        return DeviceSdkConfig.getDeviceId();
    }

    public String getDeviceType() {
        return String.valueOf(getDeviceTypeInt());
    }

    public int getDeviceTypeInt() {
        return 64;
    }

    public String getVersionCode() {
        return String.valueOf(Utils.getVersionCode(CommonUtilsKt.app()));
    }

    public int getVersionCodeInt() {
        return Utils.getVersionCode(CommonUtilsKt.app());
    }

    public String getVersionName() {
        return String.valueOf(Utils.getVersionName(CommonUtilsKt.app()));
    }

    public String getUnionId() {
        return UUidManager.INSTANCE.getUUid();
    }

    public String getAppCode() {
        return String.valueOf(getAppCodeInt());
    }

    public String getConfigVersion() {
        return "0";
    }

    public String getMacAddr() {
        // The lookup is repeated until MacUtil yields a non-empty value. Once one is cached, later
        // calls return it without asking MacUtil again.
        if (!TextUtils.isEmpty(macAddr)) {
            return macAddr;
        }

        macAddr = MacUtil.getMacAddress(CommonUtilsKt.app());
        return macAddr;
    }

    public int getAppCodeInt() {
        return 55;
    }

}
