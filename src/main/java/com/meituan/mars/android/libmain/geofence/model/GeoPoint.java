/*
 * Holds a latitude, longitude and accuracy, and rejects at construction any coordinate pair that
 * LocationUtils.locCorrect refuses. The two-argument and Location-based constructors both delegate
 * to the three-argument one, so every instance passes that check. getX and getY expose longitude
 * and latitude as planar coordinates for the polygon math.
 */
package com.meituan.mars.android.libmain.geofence.model;

import android.location.Location;

import com.meituan.mars.android.libmain.utils.LocationUtils;

/**
 * 围栏点类，包含纬度、经度、精度属性
 *
 * @hide
 */
public class GeoPoint {

    private double latitude;
    private double longitude;
    private double accuracy;

    /**
     * 创建一个p_latitude,p_longitude,精度为0的GeoPoint
     *
     * @param p_latitude
     * @param p_longitude
     * @throws IllegalArgumentException 经度或纬度不合法
     */
    public GeoPoint(double p_latitude, double p_longitude) throws IllegalArgumentException {
        this(p_latitude, p_longitude, 0);
    }

    /**
     * 创建一个位置点
     *
     * @param location
     */
    public GeoPoint(Location location) {
        // The Location's float accuracy is widened to double; a null Location throws before any
        // check runs.
        this(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    /**
     * 创建一个位置点
     *
     * @param p_latitude
     * @param p_longitude
     * @throws IllegalArgumentException 经度或纬度不合法
     */
    public GeoPoint(double p_latitude, double p_longitude, double accuracy) throws IllegalArgumentException {
        this.latitude = p_latitude;
        this.longitude = p_longitude;

        this.accuracy = accuracy;

        // Fields are set before isValid runs because the check reads them; accuracy itself is not
        // validated.
        if (!isValid())
            throw new IllegalArgumentException("illegal latitude or longitude");
    }

    public final boolean isValid() {
        return LocationUtils.locCorrect(latitude, longitude);
    }

    /**
     * 获取纬度
     *
     * @return
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * 获取纵坐标
     *
     * @return
     */
    public final double getY() {
        return latitude;
    }

    /**
     * 获取横坐标
     *
     * @return
     */
    public final double getX() {
        // X is longitude and Y is latitude, so GeoPolygon treats degrees as a flat plane.
        return longitude;
    }

    /**
     * 获取经度
     *
     * @return
     */
    public double getLongitude() {
        return this.longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof GeoPoint) {
            GeoPoint p = (GeoPoint) o;
            // Exact double comparison of latitude and longitude only; two points that differ only
            // in accuracy are equal.
            return !(getLatitude() != p.getLatitude() || getLongitude() != p.getLongitude());
        }
        return false;
    }

}
