/*
 * Receives the result of an update check and decides what follows. For a version newer than the
 * installed one, it reports true to the optional ValueCallback. If the info is marked updated or
 * the check was started by the user, it also stores the info and hands it to UpdateManagerV2 with
 * an UpdateView as view listener. Otherwise it reports false and, for user checks, shows a
 * latest-version toast; onDestory closes the UpdateView's dialogs.
 */
package com.dianping.horai.view.updater;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.R;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.utils.EnvironmentKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdatePreferUtilsV2;

import java.lang.ref.WeakReference;

public class UpdateVersionCallBack implements OnUpdateInfoCallBack {
    private WeakReference<Activity> activityWeakRef;
    public UpdateView updateView;

    public void onDestory() {
        if (updateView != null) {
            updateView.onDestroy();
        }
    }

    protected ValueCallback<Boolean> valueCallback;

    /**
     * True when the user started the check; it forces the prompt and enables the latest-version
     * toast. The two-argument constructor leaves it false.
     */
    public boolean isUserCheck;

    public UpdateVersionCallBack(Activity activity, ValueCallback<Boolean> callback) {
        activityWeakRef = new WeakReference<>(activity);
        valueCallback = callback;
    }

    public UpdateVersionCallBack(Activity activity, boolean isUserCheck, ValueCallback<Boolean> callback) {
        activityWeakRef = new WeakReference<>(activity);
        this.isUserCheck = isUserCheck;
        valueCallback = callback;
    }

    @Override
    public void onUpdateInfoBack(VersionInfo versionInfo) {
        Log.d("VersionInfo", AppContext.getGson().toJson(versionInfo));
        // Once the activity is gone or finishing nothing happens, not even the ValueCallback.
        Activity activity = activityWeakRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Compares the server's currentVersion with the installed versionCode, so 120 against 118
        // counts as new; equal versions or null info take the else branch.
        if (versionInfo != null && versionInfo.currentVersion > EnvironmentKt.versionCode()) {
            if (valueCallback != null) {
                valueCallback.onReceiveValue(true);
            }
            // A user check overrides an isUpdated of false from the server, and the result is
            // written back into the info that gets stored.
            versionInfo.isUpdated = versionInfo.isUpdated || isUserCheck;
            if (versionInfo.isUpdated) {
                UpdatePreferUtilsV2.getInstance(activity).storeUpdateInfo(versionInfo);

                // One UpdateView is kept per callback object and reused across responses, so its
                // dialogs are reused too.
                if (updateView == null) {
                    updateView = new UpdateView(activity, versionInfo);
                }

                UpdateManagerV2.getInstance(activity)
                        .updateWay(1)
                        .reportType("horai_app_update")
                        .registerViewListener(updateView)
                        .update(versionInfo, Const.MD5);
            }
        } else {
            if (isUserCheck) {
                HoraiToastUtil.showShort(activity,activity.getResources().getString(R.string.now_is_latest));
            }

            if (valueCallback != null) {
                valueCallback.onReceiveValue(false);
            }
        }

    }
}
