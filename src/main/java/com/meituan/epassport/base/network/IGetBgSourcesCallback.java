package com.meituan.epassport.base.network;

import java.util.List;

/**
 * Result of asking which business sources the account belongs to.
 */
public interface IGetBgSourcesCallback {

    void onGetBgSourcesSuccess(List<Integer> bgSources);

    void onGetBgSourcesFailed(Throwable throwable);
}
