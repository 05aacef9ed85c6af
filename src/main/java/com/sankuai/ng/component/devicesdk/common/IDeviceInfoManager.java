/*
 * Supplies the union id known locally; the built-in factory default answers with an empty string.
 */
package com.sankuai.ng.component.devicesdk.common;

public interface IDeviceInfoManager {

    String getLocalUnionId();
}
