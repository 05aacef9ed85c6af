package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 时间未同步
 */

public class TimeNotSyncEvent implements IRxEvent {
}
