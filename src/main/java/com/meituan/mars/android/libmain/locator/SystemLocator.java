/*
 * Feeds platform LocationManager fixes into the locator pipeline. The constructor registers a
 * passive listener that hands each fix, with a sensor snapshot, to NaviInfoManager, and starts
 * SensorInfoProvider; both stay active until onDestroy. onStart subscribes the main listener to
 * the network or GPS provider, chosen by a config preference, and onStop removes only that
 * listener. The main listener converts each fix with LocationUtils.gps2Mars, builds an MtLocation
 * with the raw values in its extras and passes it to notifyLocationInLocateThread; an exception
 * reports MtLocation(8) instead.
 */
package com.meituan.mars.android.libmain.locator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.MtLocationManager;
import com.meituan.mars.android.libmain.log.Alog;
import com.meituan.mars.android.libmain.offline.Geohash;
import com.meituan.mars.android.libmain.provider.CacheLocationInfoProvider;
import com.meituan.mars.android.libmain.provider.GpsInfo;
import com.meituan.mars.android.libmain.provider.SensorInfoProvider;
import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.updater.NaviInfoManager;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class SystemLocator extends AbstractLocator {

    private static final String TAG = "SystemLocator ";

    /**
     * When true and the network provider is enabled, onStart uses the network provider; a missing
     * key reads as false, which selects GPS.
     */
    public static final String SHARED_PREF_ENABLE_SYS_NETWORK_LOCATE = "is_use_gps";

    /**
     * Minimum interval of 1000 ms and minimum distance of 0 m for every registration here, so
     * updates are limited by time only.
     */
    private static final long mGpsMinTime = 1000;
    private static final float mGpsMinDistance = 0;

    private LocationManager locationManager;
    private NaviInfoManager naviInfoManager;
    private SensorInfoProvider mSensorInfoProvider;

    @SuppressLint("MissingPermission")
    public SystemLocator(Context pContext, MtLocationManager pMtLocationManager, String pPackageName) {
        super(pContext, pMtLocationManager);
        locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
        naviInfoManager = new NaviInfoManager(pContext, pPackageName);
        // passive 监听
        try {
            // Callbacks arrive on LocateMainThread's looper; a refused registration, such as one
            // without permission, is logged and construction continues.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mGpsMinTime, mGpsMinDistance, mNaviInfoGPSListener, LocateMainThread.getInstance().getLooper());
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        try {
            // If this fails the field stays null, and the passive listener then passes a null
            // sensor snapshot.
            mSensorInfoProvider = new SensorInfoProvider(pContext, LocateMainThread.getInstance().getLooper());
            mSensorInfoProvider.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onStart() {
        super.onStart();
        try {
            // Fetched again in case the constructor's lookup left it null.
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Exception e) {
            LogUtils.log(getClass(), e);
        }
        SharedPreferences mSharedPreferences = ConfigCenter.getConfigSharePreference(context);
        // Network is used only when both the preference and the provider are on; otherwise GPS is
        // requested, whether or not it is enabled.
        if (mSharedPreferences.getBoolean(SHARED_PREF_ENABLE_SYS_NETWORK_LOCATE, false) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mGpsMinTime, mGpsMinDistance, mLocationListener, LocateMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }

        } else {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mGpsMinTime, mGpsMinDistance, mLocationListener, LocateMainThread.getInstance().getLooper());
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG + "in onStop");
        try {
            // Only the main listener is removed; the passive listener and sensors keep running
            // until onDestroy.
            locationManager.removeUpdates(mLocationListener);
        } catch (Throwable e) {
            Alog.w(TAG, "removeUpdates exception: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The passive listener registered in the constructor is removed only here.
            locationManager.removeUpdates(mNaviInfoGPSListener);
        } catch (Throwable e) {
            Alog.w(TAG, "removeUpdates exception: " + e.getMessage());
        }
        if (mSensorInfoProvider != null) {
            try {
                mSensorInfoProvider.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {
        }
        @Override
        public void onProviderDisabled(String s) {
        }
        @Override
        public void onLocationChanged(Location pLocation) {
            if (pLocation == null) {
                return;
            }
            try {
                // 缓存最近一次 GPS 位置
                CacheLocationInfoProvider.setLastGpsCachedLocation(pLocation, SystemClock.elapsedRealtime());

                double[] latLngs = LocationUtils.gps2Mars(new double[]{pLocation.getLatitude(), pLocation.getLongitude()});
                // A null or empty conversion result drops the fix without notifying anyone.
                if (latLngs == null || latLngs.length <= 0) {
                    return;
                }

                String providerStr = pLocation.getProvider();
                // Only network fixes keep their provider name; GPS fixes are labeled "mars" after
                // conversion.
                if (!LocationManager.NETWORK_PROVIDER.equals(providerStr)) {
                    providerStr = "mars";
                }
                MtLocation mtLoc = new MtLocation(providerStr, 0);
                if (LocationManager.NETWORK_PROVIDER.equals(mtLoc.getProvider())) {
                    LogUtils.d(TAG + " network location got");
                }

                GpsInfo gpsInfo = new GpsInfo();

                mtLoc.setLatitude(latLngs[0]);
                mtLoc.setLongitude(latLngs[1]);
                mtLoc.setAccuracy(pLocation.getAccuracy());
                // Time is the wall-clock time of receipt; the fix's own time is kept in
                // gpsInfo.gpsTime.
                mtLoc.setTime(System.currentTimeMillis());
                mtLoc.setBearing(pLocation.getBearing());
                mtLoc.setSpeed(pLocation.getSpeed());
                boolean hasAltitude = pLocation.hasAltitude();
                if (hasAltitude) {
                    mtLoc.setAltitude(pLocation.getAltitude());
                }

                // A fresh MtLocation may have no extras, so a new Bundle is created and attached
                // later through setExtras.
                Bundle extra = mtLoc.getExtras();
                if (extra == null) {
                    extra = new Bundle();
                }

                gpsInfo.speed = pLocation.getSpeed();
                // GpsInfo keeps the unconverted coordinates and accuracy as strings.
                gpsInfo.lng = "" + pLocation.getLongitude();
                gpsInfo.lat = "" + pLocation.getLatitude();
                gpsInfo.acc = "" + pLocation.getAccuracy();
                gpsInfo.gpsTime = "" + pLocation.getTime();
                if (hasAltitude) {
                    gpsInfo.alt = "" + pLocation.getAltitude();
                }

                extra.putSerializable("gpsInfo", gpsInfo);
                // The "mars" label maps back to gps here, so extras report the platform source.
                if (LocationManager.NETWORK_PROVIDER.equals(mtLoc.getProvider())) {
                    extra.putString("locationType", LocationManager.NETWORK_PROVIDER);
                    extra.putString("from", LocationManager.NETWORK_PROVIDER);
                } else {
                    extra.putString("locationType", LocationManager.GPS_PROVIDER);
                    extra.putString("from", LocationManager.GPS_PROVIDER);
                }
                // Raw platform coordinates, while the MtLocation itself carries the converted
                // ones.
                extra.putDouble("gpslat", pLocation.getLatitude());
                extra.putDouble("gpslng", pLocation.getLongitude());
                LogUtils.d(TAG + "gps coordinates: " + extra.getDouble("gpslat") + " " + extra.getDouble("gpslng"));

                // Geohash at precision 7 of the converted position, built only for the debug log.
                Geohash hash = Geohash.from(mtLoc.getLatitude(), mtLoc.getLongitude(), 7);
                LogUtils.d(TAG + "geoHashStr7: " + hash.toBase32String() + " lat:" + mtLoc.getLatitude() + "lng:" + mtLoc.getLongitude());

                mtLoc.setExtras(extra);
                LocationUtils.addRegeo2Location(mtLoc);
                // Stores the fix as latest, posts it to the manager and forwards it to
                // InnerLocationProvider.
                SystemLocator.this.notifyLocationInLocateThread(mtLoc);
            } catch (Throwable throwable) {
                LogUtils.log(getClass(), throwable);
                Alog.w(TAG, "onLocationChanged exception: " + throwable.getMessage());
                // Any exception while building the fix still produces a notification, carrying
                // MtLocation(8).
                SystemLocator.this.notifyLocationInLocateThread(new MtLocation(8));
            }
        }

    };

    private LocationListener mNaviInfoGPSListener = new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {
        }
        @Override
        public void onProviderDisabled(String s) {
        }
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            SensorInfoProvider.SensorDataModel mSensorDataModel = null;
            if (mSensorInfoProvider != null) {
                // Snapshot of current sensor data for this fix; it stays null when the provider
                // could not be created.
                mSensorDataModel = mSensorInfoProvider.getCurrentSensorData();
            }
            LogUtils.d(TAG + "passive mNaviInfoGPSListener got");
            try {
                // NaviInfoManager is started lazily on the first passive fix; the second check
                // skips recording when start did not take effect.
                if (!naviInfoManager.isStarted()) {
                    naviInfoManager.start();
                }
                if (naviInfoManager.isStarted()) {
                    naviInfoManager.addNaviGpsInfo(location, mSensorDataModel);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
    };
}
