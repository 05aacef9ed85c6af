package com.sankuai.ng.common.network.event;

import com.sankuai.ng.rxbus.IRxEvent;

/**
 * @Description 无权限
 */

public class PermissionDeniedEvent implements IRxEvent {
}
