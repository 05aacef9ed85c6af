package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

/** Pre-downloads the dynamic resources (DDD bundles) named in a resource list. */
public interface IPreDownloadDDD {
    void preDownloadDDD(String version, String key, List<ResEntity> resList, Map<String, String> map);
}
