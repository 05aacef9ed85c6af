// Stand-in for the Yoda SDK's encoder of verification traces: no encoding is done here (nothing is sent), the text is returned as given.
package com.meituan.android.yoda.xxtea;

public final class TraceEncryption {
    private TraceEncryption() {
    }

    public static String encrypt(String text, String requestCode) {
        return text;
    }
}
