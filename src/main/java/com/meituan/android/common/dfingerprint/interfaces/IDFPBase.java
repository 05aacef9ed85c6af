package com.meituan.android.common.dfingerprint.interfaces;

import android.content.Context;

import java.util.Map;

/** What every fingerprint manager offers: its context, the id expiry, extra info, and how it sends and encodes data. */
public interface IDFPBase {
    Context getContext();

    long getExpireTime();

    Map<String, String> getAdditionalInfo();

    boolean postData(String data);

    String encode(byte[] deviceInfo);
}
