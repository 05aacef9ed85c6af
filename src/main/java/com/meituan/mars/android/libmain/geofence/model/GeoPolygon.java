/*
 * Polygon geofence over at most 20 vertices, closed implicitly from the last vertex back to the
 * first. The constructor rejects lists that are too long or whose edges properly cross. isInFence
 * casts an even-odd ray in raw degree coordinates and, when accuracy counts, also accepts points
 * whose planar distance to any edge is below the accuracy converted to degrees of latitude.
 */
package com.meituan.mars.android.libmain.geofence.model;

import java.util.List;

/**
 * 围栏多边形
 *
 */
public class GeoPolygon extends GeoShape {

    private List<GeoPoint> mPoints; // 多边形顶点
    private static final int VERTEX_COUNT_MAX_LIMIT = 20; // 多边形顶点个数最大数

    /**
     * @param points
     * @throws IllegalArgumentException 围栏多边形不合法
     */
    public GeoPolygon(List<GeoPoint> points) throws IllegalArgumentException {
        // The size limit is checked before the crossing test, so more than 20 vertices throws
        // without running it.
        if (points.size() > VERTEX_COUNT_MAX_LIMIT)
            throw new IllegalArgumentException("too much vertex");
        mPoints = points;
        if (!isValid())
            throw new IllegalArgumentException("line segment is cross");
    }

    @Override
    public final boolean isValid() {
        return isPolygonLineCross();
    }

    /** 多边形各边是否互不相交 */
    private final boolean isPolygonLineCross() {
        // Returns true when no pair of non-adjacent edges cross; for 4 vertices it tests edge 0-1
        // against 2-3 and edge 1-2 against 3-0, the modulo reaching the closing edge.
        int size = mPoints.size();
        for (int i = 0; i < size - 1; i++) {
            GeoPoint mFirstSegmentP1 = mPoints.get(i);
            GeoPoint mFirstSegmentP2 = mPoints.get(i + 1);

            int nextSegmentCount = size - 2;

            int j = i + 2;
            // The bound i + size - 2 skips the edge that wraps back to edge i's start, which is
            // adjacent, and j < size stops each pair from being tested twice.
            while (j <= i + nextSegmentCount && j < size) {
                GeoPoint mSecondSegmentP1 = mPoints.get(j % size);
                GeoPoint mSecondSegmentP2 = mPoints.get((j + 1) % size);
                boolean isLineSegmentCross = isLineSegmentCross(mFirstSegmentP1, mFirstSegmentP2, mSecondSegmentP1, mSecondSegmentP2);
                if (isLineSegmentCross)
                    return false;
                j++;
            }
        }
        return true;
    }

    public List<GeoPoint> getRawPointList() {
        return mPoints;
    }

    @Override
    public final boolean isInFence(GeoPoint newLoc, final boolean ignoreAccuracy) {
        GeoPoint p1 = mPoints.get(0);
        int N = mPoints.size();
        boolean intersection = false;
        int c = 0;
        GeoPoint p2;
        for (int i = 1; i <= N; i++) {
            p2 = mPoints.get(i % N);
            // Counts edges crossed by a rightward horizontal ray: the latitude must lie in the
            // edge's (min, max] so a shared vertex counts once, and horizontal edges are skipped,
            // which also prevents division by zero below.
            if (newLoc.getLatitude() > min(p1.getY(), p2.getY()) && newLoc.getY() <= max(p1.getY(), p2.getY())
                    && newLoc.getX() <= max(p1.getX(), p2.getX()) && p1.getY() != p2.getY()) {
                // Longitude where the edge meets the point's latitude; a vertical edge always
                // counts since the point is already left of or on it.
                double xinters = (newLoc.getY() - p1.getY()) * (p2.getX() - p1.getX()) / (p2.getY() - p1.getY()) + p1.getX();
                if (p1.getX() == p2.getX() || newLoc.getX() <= xinters)
                    c++;

            }
            p1 = p2;
        }
        // An odd count means inside; a point left of a square crosses two edges and is outside.
        if (c % 2 != 0) {
            intersection = true;
        } else {
            if (!ignoreAccuracy) {
                double accuracy = newLoc.getAccuracy() > ACCURACY_MAX_LIMIT ? ACCURACY_MAX_LIMIT : newLoc.getAccuracy();
                // Accuracy capped at 200 m becomes degrees by moving the point north on a sphere
                // of radius 6372814 m, so 100 m gives about 0.0009 degrees; building the sample
                // runs the GeoPoint validity check.
                GeoPoint sample = getSampleGeoPoint(newLoc, accuracy);
                double len = Math.sqrt(Math.pow(sample.getLatitude() - newLoc.getLatitude(), 2)
                        + Math.pow(sample.getLongitude() - newLoc.getLongitude(), 2));
                for (int i = 0; i < N; i++) {
                    GeoPoint start = mPoints.get(i);
                    GeoPoint nextStart = mPoints.get((i + 1) % N);
                    // Any edge nearer than len marks the point as inside, with longitude and
                    // latitude degrees mixed as equal units.
                    if (len > getDistanceFromPoint2Segment(newLoc.getX(), newLoc.getY(), start.getX(), start.getY(), nextStart.getX(), nextStart.getY())) {
                        intersection = true;
                        break;
                    }
                }
            }
        }
        return intersection;
    }

    @Override
    protected final boolean onCompare(Object other) {
        if (other == this)
            return true;
        if (other instanceof GeoPolygon) {
            GeoPolygon gp = (GeoPolygon) other;
            // Equal only with the same vertices in the same order; a rotated or reversed list of
            // the same polygon compares unequal.
            if (gp.getRawPointList().size() != getRawPointList().size())
                return false;
            for (int i = 0; i < gp.getRawPointList().size(); i++) {
                if (!gp.getRawPointList().get(i).equals(getRawPointList().get(i)))
                    return false;
            }
            return true;
        }
        return false;
    }

    private static final boolean isLineSegmentCross(GeoPoint pFirst1, GeoPoint pFirst2, GeoPoint pSecond1, GeoPoint pSecond2) {
        if (max(pFirst1.getX(), pFirst2.getX()) < min(pSecond1.getX(), pSecond2.getX())) {
            return false;
        }
        if (max(pFirst1.getY(), pFirst2.getY()) < min(pSecond1.getY(), pSecond2.getY())) {
            return false;
        }
        if (max(pSecond1.getX(), pSecond2.getX()) < min(pFirst1.getX(), pFirst2.getX())) {
            return false;
        }
        if (max(pSecond1.getY(), pSecond2.getY()) < min(pFirst1.getY(), pFirst2.getY())) {
            return false;
        }
        double pro1 = (pSecond1.getX() - pFirst1.getX()) * (pSecond1.getY() - pSecond2.getY()) - (pSecond1.getY() - pFirst1.getY()) * (pSecond1.getX() - pSecond2.getX());
        double pro2 = (pSecond1.getX() - pFirst2.getX()) * (pSecond1.getY() - pSecond2.getY()) - (pSecond1.getY() - pFirst2.getY()) * (pSecond1.getX() - pSecond2.getX());
        // A non-negative product means the first segment's endpoints lie on the same side of, or
        // on, the second segment's line, so touching or collinear segments never count as
        // crossing.
        if (pro1 * pro2 >= 0) {
            return false;
        }
        pro1 = (pFirst1.getX() - pSecond1.getX()) * (pFirst1.getY() - pFirst2.getY()) - (pFirst1.getY() - pSecond1.getY()) * (pFirst1.getX() - pFirst2.getX());
        pro2 = (pFirst1.getX() - pSecond2.getX()) * (pFirst1.getY() - pFirst2.getY()) - (pFirst1.getY() - pSecond2.getY()) * (pFirst1.getX() - pFirst2.getX());
        if (pro1 * pro2 < 0) {
            return true;
        }
        return false;
    }

    private static final double getDistanceFromPoint2Segment(double x, double y, double x1, double y1, double x2, double y2) {
        double ux = x2 - x1;
        double uy = y2 - y1;
        double wx = x - x1;
        double wy = y - y1;
        double prod = ux * wx + uy * wy;
        // A projection at or below zero means the first endpoint is closest; a zero-length segment
        // also lands here, so nu = 0 is never divided by.
        if (prod <= 0) {
            return Math.sqrt((wx * wx) + (wy * wy));
        }

        double nu = ux * ux + uy * uy;
        if (prod >= nu) {
            wx = x - x2;
            wy = y - y2;
            return Math.sqrt((wx * wx) + (wy * wy));
        }

        double pro = prod / nu;

        wx = x - (x1 + pro * ux);
        wy = y - (y1 + pro * uy);
        return Math.sqrt(wx * wx + wy * wy);
    }

    private static final GeoPoint getSampleGeoPoint(GeoPoint p, double accuracyDis) {
        double x = p.getLatitude();
        double y = p.getLongitude();
        return new GeoPoint(x + (accuracyDis / 6372814d) * 180 / Math.PI, y);
    }

    private static final double max(double d1, double d2) {
        return d1 > d2 ? d1 : d2;
    }

    private static final double min(double d1, double d2) {
        return d1 < d2 ? d1 : d2;
    }
}
