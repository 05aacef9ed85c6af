/*
 * Entry point that hands each call to a helper. The account and parameter adapters are created on
 * first use and then reused. Each wechatAuthLogin call builds a new WxInfoAdapter.
 */
package com.meituan.epassport.base.mcsupport;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public class MCEPassport implements IMCEPassport {

    private IAccountAdapter iAccountAdapter;
    private IRequiredParamsAdapter iRequiredParamsAdapter;

    @Override
    public boolean setUserInfo(Map<String, Object> userInfo) {
        if (iAccountAdapter == null) {
            iAccountAdapter = new AccountAdapter();
        }
        return iAccountAdapter.setUserInfo(userInfo);
    }

    @Override
    public Map<String, Object> getUtmParams() {
        if (iRequiredParamsAdapter == null) {
            iRequiredParamsAdapter = new RequiredParamsAdapter();
        }
        return iRequiredParamsAdapter.getParams();
    }

    @Override
    public void wechatAuthLogin(FragmentActivity activity, WxInfoCallback callback) {
        // A new adapter per call, so each login attempt keeps its own activity reference and
        // presenter.
        WxInfoAdapter wxInfoAdapter = new WxInfoAdapter();
        wxInfoAdapter.getWxInfo(activity, callback);
    }
}
