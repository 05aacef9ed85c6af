package com.meituan.epassport.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.base.error.EpassportException;

/**
 * A screen that runs a request for a presenter: it shows the loading state and receives the
 * result or the failure.
 */
public interface ViewControllerOwner<T> {

    FragmentManager getOwnerFragmentManager();

    FragmentActivity getActivity();

    int mode();

    void onPostSuccess(T t);

    void onPostFailure(EpassportException e);

    void addControllerView(View controllerView);

    void showLoading();

    void dismissLoading();
}
