package com.meituan.android.common.dfingerprint;

/** What the host app tells the fingerprint about itself; DFPManager adds each value to the collected info. */
public interface DFPInfoProvider {
    String getUUID();

    String getMagicNumber();

    String dpid();

    String business();

    String optional();

    String source();

    String getPushToken();

    String getChannel();
}
