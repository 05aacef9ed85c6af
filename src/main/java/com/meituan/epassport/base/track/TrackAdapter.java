package com.meituan.epassport.base.track;

/**
 * Where the SDK's click, view and page events go; the host app installs one.
 */
public interface TrackAdapter {

    void click(String page, String bid, String cid);

    void view(String page, String bid, String cid);

    void pageStart(String page, String cid);

    void pageEnd(String page, String cid);
}
