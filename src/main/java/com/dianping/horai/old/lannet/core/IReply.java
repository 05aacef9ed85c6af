package com.dianping.horai.old.lannet.core;

/**
 * API 回复客户端接口
 */
public interface IReply {


    /**
     * server / client
     * 给对方回复消息
     *
     * @param action 指令
     * @param index  消息指令索引
     * @param data   返回数据
     */
    void replyClient(int action, int index, String data);

    boolean isActive();//对方连接是否正常中

    String getAddress();//对方地址
}
