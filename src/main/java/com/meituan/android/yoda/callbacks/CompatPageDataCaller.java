/*
 * Fetches page data for a request code through NetworkHelper.getPageData and delivers the response
 * through the inherited yodaRequestCallback, adding no request parameters of its own.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

public final class CompatPageDataCaller extends BaseCaller {

    private final static String TAG = "CompatPageDataCaller";

    public CompatPageDataCaller(FragmentActivity activity, @NonNull IRequestListener<YodaResult> requestCallback) {
        super(activity, requestCallback);
    }

    @Override
    public void createCall(String requestCode) {
        NetworkHelper.instance().getPageData(requestCode, yodaRequestCallback);
    }

}
