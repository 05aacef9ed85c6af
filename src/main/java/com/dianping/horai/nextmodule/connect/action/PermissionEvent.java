/*
 * Marker bus event with no fields, so subscribers react to its type alone.
 */
package com.dianping.horai.nextmodule.connect.action;

import com.sankuai.ng.rxbus.IRxEvent;

public class PermissionEvent implements IRxEvent {

}
