/*
 * Tests a location against a circle given by a center GeoPoint and a radius in meters, using
 * LocationUtils' meter distance. The radius must be positive at construction, and the fence can be
 * widened by the location's accuracy, capped at the shared 200 m limit.
 */
package com.meituan.mars.android.libmain.geofence.model;

import com.meituan.mars.android.libmain.utils.LocationUtils;

/**
 * 围栏圆
 *
 */
public class GeoCircle extends GeoShape {

    private GeoPoint center;
    private double radius; // 米

    /**
     * @param center
     * @param radius 半径，单位为米
     * @throws IllegalArgumentException 半径不合法
     */
    public GeoCircle(GeoPoint center, double radius) throws IllegalArgumentException {
        this.center = center;
        this.radius = radius;
        // Fields are assigned first because isValid reads radius; a zero, negative or NaN radius
        // throws.
        if (!isValid())
            throw new IllegalArgumentException("illegal radius");
    }

    @Override
    public final boolean isValid() {
        return radius > 0;
    }

    @Override
    public boolean isInFence(GeoPoint location, boolean ignoreAccuracy_) {
        // 考虑精度时，location 的精度按不超过 200m 计
        double distBetweenPoints = LocationUtils.meterDistanceBetweenPoints(this.center.getLatitude(),
                this.center.getLongitude(),
                location.getLatitude(), location.getLongitude());

        // Strictly less, so a point exactly on the boundary is outside unless the accuracy branch
        // accepts it.
        if (distBetweenPoints < radius) {
            return true;
        } else {
            if (!ignoreAccuracy_) {
                // Example: radius 500, distance 650 and accuracy 300 capped to 200 give 650 - 200
                // = 450 < 500, so the point counts as inside.
                double accuracy = location.getAccuracy() > ACCURACY_MAX_LIMIT ? ACCURACY_MAX_LIMIT : location.getAccuracy();
                return (distBetweenPoints - accuracy) < radius;
            }
            return false;
        }
    }

    @Override
    protected final boolean onCompare(Object other) {
        if (other == this)
            return true;
        if (other instanceof GeoCircle) {
            GeoCircle oj = (GeoCircle) other;
            // Centers match on latitude and longitude only, since GeoPoint.equals ignores
            // accuracy; the radius must be exactly equal.
            if (!center.equals(oj.center) || radius != oj.radius)
                return false;
            return true;
        }
        return false;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
