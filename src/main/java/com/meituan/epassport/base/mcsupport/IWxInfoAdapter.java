package com.meituan.epassport.base.mcsupport;

import android.support.v4.app.FragmentActivity;

/**
 * Fetches the WeChat account information for the host.
 */
public interface IWxInfoAdapter {

    void getWxInfo(FragmentActivity activity, WxInfoCallback wxInfoCallback);
}
