package com.sankuai.ng.common.env;

import com.sankuai.ng.common.env.bean.EnvConfig;

import java.util.List;

/**
 * Receives the swimlane environments; the list is never null.
 */
public interface ISwimlaneConfigCallback {
    void onResult(List<EnvConfig> configs);
}
