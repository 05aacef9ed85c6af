/*
 * Starts an update check by gathering the app channel, installed version code, shop id and device
 * tags, then asking UpdateManagerV2 for update info. The result arrives later through the supplied
 * callback, typically an UpdateVersionCallBack. The static hasCheck flag records that a check was
 * attempted.
 */
package com.dianping.horai.view.updater;

import android.os.Build;

import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.EnvironmentKt;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;

import java.util.HashMap;
import java.util.Map;

public class EvaAppUpdater {
    public static final String TAG = "VersionInfo";
    public static boolean hasCheck;
    public static boolean hasNew;

    public static void update(OnUpdateInfoCallBack callBack) {
        // Set before the null check, so hasCheck becomes true even when the call then throws.
        hasCheck = true;
        if (callBack != null) {
            String channel = CommonUtilsKt.getChannel(CommonUtilsKt.app());
            int currentVersion = EnvironmentKt.versionCode();
            int shopId = CommonUtilsKt.getShopId();
            Map<String, String> extraTags = new HashMap<>();
            extraTags.put("brand", Build.MANUFACTURER);
            extraTags.put("device", Build.MODEL);
            // The int shop id is sent twice, as a number argument and as a string tag; for example
            // 1024 becomes "1024".
            extraTags.put("shopId", shopId + "");

            UpdateManagerV2.setDebug(CommonUtilsKt.isDebug());

            UpdateManagerV2.getInstance(CommonUtilsKt.app())
                    .setUUID(UUidManager.INSTANCE.getUUid())
                    .getUpdateInfo(currentVersion, channel, "horai", shopId, 0L, false, extraTags, callBack);

        } else {
            throw new NullPointerException();
        }
    }
}
