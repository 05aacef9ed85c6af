/*
 * Reads and writes the host's user information as a name-to-value map.
 */
package com.meituan.epassport.base.mcsupport;

import java.util.Map;

public interface IAccountAdapter {

    Map<String, Object> getUserInfo();

    boolean setUserInfo(Map<String, Object> userInfo);
}
