/*
 * Builds the JSON of app, device and environment fields attached to logs, taking per-app values
 * from an ILogEnvProvider and device values from android.os.Build. The normal-log variant rebuilds
 * its object on every call, so upload time, locale, location, network type and scheme history
 * reflect that moment. The statistics variant holds a smaller set of identity and device fields
 * and is built only once. Its object is kept in statisticsParams and returned by every later call.
 */
package com.dianping.argus.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.argus.ILogEnvProvider;
import com.dianping.argus.model.GPSCoordinate;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为日志添加自定义数据
 * <p>
 */
public class CustomInfoGenetator {
    private ILogEnvProvider extraLogInfo;
    private Context mContext;

    /**
     * Null until the first getCustomParamsForStatisticLog call and never reset, so later provider
     * changes are not reflected.
     */
    JSONObject statisticsParams = null;

    public CustomInfoGenetator(Context context, ILogEnvProvider provider) {
        this.extraLogInfo = provider;
        mContext = context;
    }

    public JSONObject getCustomParamsForNormalLog() {
        // Keys put below replace any same-named keys already in the optional data.
        JSONObject customParams = extraLogInfo.getOptionalData() == null ? new JSONObject() : extraLogInfo.getOptionalData();
        try {
            customParams.put("appId", extraLogInfo.getAppId());
            customParams.put("unionId", extraLogInfo.getUnionId());
            customParams.put("debug", AppUtils.isDebug(mContext));
            customParams.put("platform", "Android");
            customParams.put("platVersion", Build.VERSION.RELEASE);
            customParams.put("os-build", Build.VERSION.RELEASE);
            customParams.put("deviceBrand", Build.BRAND);
            customParams.put("deviceModel", Build.MODEL);
            customParams.put("device-fingerprint", Build.FINGERPRINT);
            customParams.put("appVersion", AppUtils.getVersionCode(mContext));
            customParams.put("dpid", extraLogInfo.getDpId());
            // Stored as a string of epoch milliseconds taken when this object is built.
            customParams.put("uploadTime", String.valueOf(System.currentTimeMillis()));
            customParams.put("language", Locale.getDefault().getLanguage());
            customParams.put("country", Locale.getDefault().getCountry());
            // Each location field is added only when non-empty, so absent values leave the key out
            // rather than storing "".
            GPSCoordinate geoPoint = extraLogInfo.getLatAndLng();
            if (!TextUtils.isEmpty(geoPoint.lat)) {
                customParams.put("lat", geoPoint.lat);
            }
            if (!TextUtils.isEmpty(geoPoint.lng)) {
                customParams.put("lng", geoPoint.lng);
            }
            if (!TextUtils.isEmpty(geoPoint.cityId)) {
                customParams.put("cityId", geoPoint.cityId);
            }
            if (!TextUtils.isEmpty(geoPoint.locateCityId)) {
                customParams.put("locateCityId", geoPoint.locateCityId);
            }

            customParams.put("networkType", extraLogInfo.getNetworkType());

            customParams.put("schemeHistory", extraLogInfo.getSchemeHistory());

        } catch (JSONException e) {
            // A JSONException stops filling at the failing key; the keys put before it are still
            // returned.
            e.printStackTrace();
        }
        return customParams;
    }

    public JSONObject getCustomParamsForStatisticLog() {
        // Returns the same instance on every later call, including one left partly filled by an
        // exception.
        if (statisticsParams != null) {
            return statisticsParams;
        }
        statisticsParams = new JSONObject();
        try {
            statisticsParams.put("appId", extraLogInfo.getAppId());
            statisticsParams.put("unionId", extraLogInfo.getUnionId());
            statisticsParams.put("platform", "Android");
            statisticsParams.put("platVersion", Build.VERSION.RELEASE);
            statisticsParams.put("os-build", Build.VERSION.RELEASE);
            statisticsParams.put("deviceBrand", Build.BRAND);
            statisticsParams.put("deviceModel", Build.MODEL);
            statisticsParams.put("device-fingerprint", Build.FINGERPRINT);
            statisticsParams.put("appVersion", AppUtils.getVersionCode(mContext));
            statisticsParams.put("dpid", extraLogInfo.getDpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statisticsParams;
    }
}
