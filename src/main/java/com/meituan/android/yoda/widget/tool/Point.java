package com.meituan.android.yoda.widget.tool;

/**
 * One recorded touch: position, pressure and time (ms since the page opened); a tap recorded
 * by hand also carries the time it ended.
 */
public class Point {
    private final float x;
    private final float y;
    private final float p;
    private final long t;
    private final long endT;
    private final boolean hasEnd;

    public Point(float x, float y, long t, float p) {
        this.x = x;
        this.y = y;
        this.t = t;
        this.p = p;
        this.endT = t;
        this.hasEnd = false;
    }

    public Point(float x, float y, float p, long t, long endT) {
        this.x = x;
        this.y = y;
        this.p = p;
        this.t = t;
        this.endT = endT;
        this.hasEnd = true;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getT() {
        return t;
    }

    public float getP() {
        return p;
    }

    /** [x, y, pressure, time] or, for a tap, [x, y, pressure, start time, end time]. */
    public Object[] toArray() {
        if (hasEnd) {
            return new Object[]{x, y, p, t, endT};
        }
        return new Object[]{x, y, p, t};
    }
}
