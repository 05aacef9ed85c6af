// Stand-in for the Sniffer SDK's source of the user and city ids attached to reports.
package com.meituan.android.common.sniffer;

public interface IEnvGetter {
    String getUserId();

    String getCityId();
}
