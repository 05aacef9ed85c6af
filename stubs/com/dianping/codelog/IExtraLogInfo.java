// Stand-in for the Dianping code-log library (com.dianping.codelog): the app's extra facts attached to code-log lines.
package com.dianping.codelog;

import org.json.JSONObject;

public interface IExtraLogInfo {
    String getAppId();

    String getUnionId();

    JSONObject getOptionalData();
}
