/*
 * Requests pre-downloads either for page paths under an object name or for a custom router URL and
 * domain.
 */
package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

/**
 * Source 类
 * */
public interface IPreDownloadSource {
    void preDownloadForPageUrl(String objectName, List<String> paths, Map<String, String> device);
    void preDownloadCustomRouterUrl(String url, String domain, Map<String, String> device);
}
