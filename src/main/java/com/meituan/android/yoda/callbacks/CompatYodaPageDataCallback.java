/*
 * Handles the page-data response for a request: types 1 and 71 are routed to a confirm flow, and
 * everything else is reported as an error to the proxy listener. For a routable type it stores the
 * response, this callback and the listener in a CallerPackage under the request code via Global.
 * It then asks ConfirmFactory for the confirm object matching that type. The activity is held
 * weakly and treated as absent once finishing, so a closing screen is never routed.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public class CompatYodaPageDataCallback extends AbstractPageDataCallback {

    /**
     * Weak so this callback does not keep the activity alive after it is destroyed.
     */
    private WeakReference<FragmentActivity> activity;
    private YodaResponseListener fragmentYodaProxyListener;

    public CompatYodaPageDataCallback(FragmentActivity activity, YodaResponseListener fragmentYodaProxyListener) {
        this.activity = new WeakReference<FragmentActivity>(activity);
        this.fragmentYodaProxyListener = fragmentYodaProxyListener;
    }

    @Override
    public void onSuccess(String requestCode, @NonNull YodaResult data) {
        // A missing or unparsable type, any type other than 1 or 71, a finishing activity, or an
        // exception in the routing block all fall through to the error handling below.
        if (data.data != null) {
            Object object = data.data.get("type");
            String type = object == null ? null : object.toString();
            if (!TextUtils.isEmpty(type)) {
                try {
                    int typeInt = Utils.parseInt(type);
                    if ((typeInt == 1 || typeInt == 71) && getActivity() != null) {
                        CallerPackage cp = new CallerPackage();
                        cp.yodaResult = data;
                        cp.yodaPageDataCallback = this;
                        cp.yodaLocalListener = fragmentYodaProxyListener;
                        // Stored before confirm is called, keyed by the same request code that
                        // confirm receives.
                        Global.put(requestCode, cp);
                        ConfirmFactory.getConfirmByType(typeInt).confirm(0, requestCode, getActivity(), -1, fragmentYodaProxyListener, null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A server error is forwarded unchanged. A response with neither a routable type nor an
        // error is recorded in ErrorStorage and reported as a parse error.
        if (data.error != null) {
            if (fragmentYodaProxyListener != null) {
                fragmentYodaProxyListener.onError(requestCode, data.error);
            }
        } else {
            StatisticsModel.ErrorStorage.instance().store(Utils.getString(R.string.yoda_compact_data_tips1), CompatYodaPageDataCallback.this, null);
            if (fragmentYodaProxyListener != null) {
                fragmentYodaProxyListener.onError(requestCode, Utils.getParseError());
            }
        }
    }

    @Override
    public void onError(String requestCode, @NonNull Error error) {
        if (fragmentYodaProxyListener != null){
            fragmentYodaProxyListener.onError(requestCode, error);
        }
    }

    private FragmentActivity getActivity() {
        // Null when the reference has been cleared or the activity is finishing, for example when
        // the user leaves while the request is still running.
        return activity == null || ViewUtil.isActivityFinishing(activity.get()) ? null : activity.get();
    }

    @Override
    public FragmentActivity getBusinessActivity() {
        return getActivity();
    }
}
