/*
 * Enum singleton that wraps the caller's params in one RequiredParamsDelegate and hands it out as
 * both the params and the updater; both getters return null before setParams.
 */
package com.meituan.epassport.base;

/**
 * 用户所需提供的参数配置
 */
public enum ParamsManager {

    INSTANCE;
    private RequiredParamsDelegate ParamsDelegate;

    public void setParams(IRequiredParams requiredParams) {
        this.ParamsDelegate = new RequiredParamsDelegate(requiredParams);
    }

    public IRequiredParams getRequiredParams() {
        return ParamsDelegate;
    }

    public IParamsUpdater getParamsUpdater() {
        return ParamsDelegate;
    }

}
