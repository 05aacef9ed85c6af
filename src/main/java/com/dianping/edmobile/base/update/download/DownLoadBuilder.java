/*
 * Declares the chainable setters a download builder offers; DownLoad.Builder implements them and
 * DPDownloadManager hands builders out through this type.
 */
package com.dianping.edmobile.base.update.download;

import okhttp3.Headers;

public interface DownLoadBuilder {
    DownLoadBuilder url(String downLoadUrl);

    DownLoadBuilder tag(Object tag);

    DownLoadBuilder name(String name);

    DownLoadBuilder type(int type);

    DownLoadBuilder savePath(String savePath);

    DownLoadBuilder isImplicit(boolean implicit);

    DownLoadBuilder header(String name, String value);

    DownLoadBuilder headers(Headers headers);

    DownLoadBuilder addHeaders( String name, String value);


}
