/*
 * Host hooks: store user information, supply UTM parameters, and start a WeChat sign-in reported
 * to a callback.
 */
package com.meituan.epassport.base.mcsupport;

import android.support.v4.app.FragmentActivity;
import java.util.Map;

public interface IMCEPassport {

    boolean setUserInfo(Map<String, Object> userInfo);

    Map<String, Object> getUtmParams();

    void wechatAuthLogin(FragmentActivity activity, WxInfoCallback callback);
}
