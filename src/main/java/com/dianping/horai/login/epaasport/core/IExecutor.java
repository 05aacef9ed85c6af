/*
 * Runs an action with no input, with a typed parameter, or with a string map.
 */
package com.dianping.horai.login.epaasport.core;

import java.util.Map;

public interface IExecutor<T> {
    void execute();

    void execute(T rawParam);

    void execute(Map<String, String> map);
}
