// Stand-in for the Yoda SDK's record of one verification in progress: its server data and who waits for the result.
package com.meituan.android.yoda.data;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

public class CallerPackage {
    public YodaResult yodaResult;
    public IRequestListener<YodaResult> yodaPageDataCallback;
    public YodaResponseListener yodaLocalListener;
}
