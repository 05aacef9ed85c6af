package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

/** Takes the page data of a verification for the business page that started it. */
public abstract class AbstractPageDataCallback implements IRequestListener<YodaResult> {
    /** The business page, or null once it is gone. */
    public abstract FragmentActivity getBusinessActivity();
}
