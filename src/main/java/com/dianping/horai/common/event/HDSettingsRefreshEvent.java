/*
 * Empty marker event that carries no data, so receivers react to its type alone.
 */
package com.dianping.horai.common.event;

public class HDSettingsRefreshEvent {
}
