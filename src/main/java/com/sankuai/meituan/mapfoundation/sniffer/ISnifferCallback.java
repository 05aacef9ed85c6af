/*
 * Supplies the user id, city id and APK fingerprint given to SnifferService.init; getUserId is
 * declared non-null.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import android.support.annotation.NonNull;

@Deprecated
public interface ISnifferCallback {

    /**
     * 用户Id，后台用来区分不同用户
     */

    @NonNull
    String getUserId();

    /**
     * 获取城市id
     */

    String getCityId();

    /**
     * 获取apk指纹
     */

    String getApkHash();
}
