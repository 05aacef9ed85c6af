/*
 * Base class for the biz implementations. Each call fetches a NetService from the RetrofitManager
 * singleton, keyed either by the login host or by the IAM host that HostFactory supplies.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.retrofit.NetService;
import com.meituan.ssologin.retrofit.RetrofitManager;

public class BaseBiz {

    public NetService getMLoginNetService() {
        return RetrofitManager.getInstance().getService(
                HostFactory.getHosts()
                        .getLoginHost());
    }

    /**
     * Declared final, so subclasses cannot redirect IAM calls; the login-host getter above can
     * still be overridden.
     */
    public final NetService getMIamNetService(){
        return RetrofitManager.getInstance().getService(
                HostFactory.getHosts().getIamHost());
    }
}
