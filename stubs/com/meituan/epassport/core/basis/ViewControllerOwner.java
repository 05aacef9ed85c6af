// Stand-in for the EPassport SDK's host of a login view controller: the screen that shows it and receives its result.
package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;

public interface ViewControllerOwner<T> {
    FragmentManager getOwnerFragmentManager();

    FragmentActivity getActivity();

    int mode();

    void onPostSuccess(T t);

    void onPostFailure(EpassportException ee);

    void addControllerView(View controllerView);

    void showLoading();

    void dismissLoading();
}
