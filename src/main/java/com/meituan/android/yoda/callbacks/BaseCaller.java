package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

/** One verification request of a page: createCall sends it, and the answer goes to the page's listener. */
public abstract class BaseCaller {
    private final WeakReference<FragmentActivity> activity;
    protected final IRequestListener<YodaResult> yodaRequestCallback;

    public BaseCaller(FragmentActivity activity, IRequestListener<YodaResult> requestCallback) {
        this.activity = new WeakReference<>(activity);
        this.yodaRequestCallback = requestCallback;
    }

    public abstract void createCall(String requestCode);

    /** Same request for another request code; by default the addition code is sent as the request code. */
    public void createCall(String requestCode, String additionCode) {
        createCall(additionCode);
    }

    /** The page's activity, or null once it is gone or finishing. */
    protected FragmentActivity getActivity() {
        FragmentActivity a = activity.get();
        return ViewUtil.isActivityFinishing(a) ? null : a;
    }
}
