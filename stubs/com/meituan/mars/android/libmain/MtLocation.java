// Stand-in for the Mars location SDK's MtLocation: an android Location with a status code (0: fix).
package com.meituan.mars.android.libmain;

import android.location.Location;

public class MtLocation extends Location {
    private final int statusCode;

    public MtLocation(String provider, int statusCode) {
        super(provider);
        this.statusCode = statusCode;
    }

    /** A location without a fix, carrying only the status code. */
    public MtLocation(int statusCode) {
        this("mars", statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
