package com.dianping.horai.localservice;

import com.dianping.horai.base.model.IQueueOrderInfo;

import java.util.List;

/**
 * 队列数据操作接口
 */

public interface IQDataService {
    /**
     * 获取前面等多少人
     *
     * @param tableType 桌型类型
     * @return 等多少人信息
     */
    int getWaitNum(int tableType);

    /**
     * 获取前面等多少人
     *
     * @return 等多少人信息
     */
    int getWaitNum(Object data);

    /**
     * 获取第一个叫号的号码
     * @param tableType 桌型类型
     */
    IQueueOrderInfo queryFirst(int tableType);

    /**
     * 获取所有正在叫号的队列
     *
     * @return 所有叫号列表
     */
    List<? extends IQueueOrderInfo> getCallingQueueList();

}
