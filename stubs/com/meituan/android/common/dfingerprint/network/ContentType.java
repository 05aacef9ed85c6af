// Stand-in for the fingerprint SDK's request content types.
package com.meituan.android.common.dfingerprint.network;

public enum ContentType {
    application_json("application/json; charset=utf-8");

    public final String value;

    ContentType(String value) {
        this.value = value;
    }
}
