// Stand-in for the KNB web container's OfflineDebugItem: one offline package shown in the debug list.
package com.sankuai.meituan.android.knb.debug.entity;

public class OfflineDebugItem {
    public String url;
    public String scope;
    public String packageHash;
}
