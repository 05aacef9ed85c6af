package com.sankuai.ng.common.network;

/**
 * 网络工厂类
 */
public interface INetworkFactory {

    <T> T getService(Class<T> service);

}
