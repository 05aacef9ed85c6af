/*
 * Callbacks a login view controller uses on its host: access to the fragment manager and activity,
 * an int mode, the success or failure of a post, adding a view, the privacy box state, and the
 * loading display.
 */
package com.dianping.horai.login.epaasport;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.base.error.EpassportException;

public interface ViewControllerOwner<T> {
    FragmentManager getOwnerFragmentManager();

    FragmentActivity getActivity();

    int mode();

    void onPostSuccess(T t);

    void onPostFailure(EpassportException ee);

    void addControllerView(View controllerView);

    void showPrivacyBox(boolean needChecked, boolean checked);

    boolean hasPrivacyBoxChecked();

    void showLoading();

    void dismissLoading();
}
