package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 磁盘已满
 */

public class DiskFullEvent implements IRxEvent {
}
