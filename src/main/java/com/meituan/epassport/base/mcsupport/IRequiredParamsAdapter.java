/*
 * Holds a map of required parameters that callers read and replace.
 */
package com.meituan.epassport.base.mcsupport;

import java.util.Map;

public interface IRequiredParamsAdapter {

    Map<String, Object> getParams();

    void setParams(Map<String, Object> params);
}
