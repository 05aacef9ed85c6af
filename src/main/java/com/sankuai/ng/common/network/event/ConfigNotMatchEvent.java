package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 集群和pos配置信息不一致
 */

public class ConfigNotMatchEvent implements IRxEvent {
}
