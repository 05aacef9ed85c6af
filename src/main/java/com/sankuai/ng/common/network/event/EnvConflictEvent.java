package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * POS进入后台环境冲突
 */
public class EnvConflictEvent implements IRxEvent {

}
