// Stand-in for the Yoda SDK's listener of the host page's lifecycle, results and back presses.
package com.meituan.android.yoda.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IActivityLifecycleCallback {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceStated(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    void onActivityResulted(int requestCode, int resultCode, Intent data);

    void onActivityRequestPermissionsResulted(int requestCode, String[] permissions, int[] grantResults);

    /** True when the listener handled the back press. */
    boolean onActivityBackPressed();
}
