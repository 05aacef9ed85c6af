// Stand-in for the CTID identity-authorisation SDK's cn.wh.auth.WAuthService, a verification service: it logs the
// request and contacts no authorisation app or server, so no authorisation is ever granted; the calling activity
// gets no result from it.
package cn.wh.auth;

import android.app.Activity;
import android.util.Log;

import cn.wh.auth.bean.WParams;

public class WAuthService {
    private static final String TAG = "WAuthService";

    private final Activity activity;
    private final WParams params;

    public WAuthService(Activity activity, WParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void getAuthFromIntent() {
        Log.i(TAG, "identity authorisation requested by " + activity.getClass().getSimpleName()
                + " (orgId " + params.getOrgId() + ", appId " + params.getAppId() + ", type " + params.getType()
                + ", bizSeq " + params.getBizSeq() + "): no authorisation service in this build, nothing sent");
    }
}
