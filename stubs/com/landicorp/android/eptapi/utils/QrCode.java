// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.utils.QrCode (content and error-correction level).
package com.landicorp.android.eptapi.utils;

public class QrCode {
    private final String data;
    private final int eccLevel;

    public QrCode(String data, int eccLevel) {
        this.data = data;
        this.eccLevel = eccLevel;
    }

    public String getData() {
        return data;
    }

    public int getEccLevel() {
        return eccLevel;
    }
}
