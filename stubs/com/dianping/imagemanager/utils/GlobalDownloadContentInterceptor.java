// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): a hook registered for all downloads.
package com.dianping.imagemanager.utils;

public interface GlobalDownloadContentInterceptor {
}
