/*
 * Declares callbacks supplying page info as JSON, a tag and a screenshot string.
 */
package com.dianping.argus;

import org.json.JSONObject;

public interface ShakeEnvProvider {
    JSONObject getPageInfo();

    String getTag();

    String takeScreenShot();
}
