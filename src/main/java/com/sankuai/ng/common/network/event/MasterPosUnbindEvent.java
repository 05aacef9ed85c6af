package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 主pos已经解绑，或者不存在
 */

public class MasterPosUnbindEvent implements IRxEvent {
}
