// Stand-in for the Yoda SDK's decoder of server-sent prompt texts: no decoding is done here, the text is returned as given.
package com.meituan.android.yoda.xxtea;

public final class NineDiagramEncryption {
    private NineDiagramEncryption() {
    }

    public static String decrypt(String text, String requestCode) {
        return text;
    }
}
