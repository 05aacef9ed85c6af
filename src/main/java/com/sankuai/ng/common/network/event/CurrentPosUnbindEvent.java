package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 当前pos已经解绑，或者不存在
 */

public class CurrentPosUnbindEvent implements IRxEvent {

}
