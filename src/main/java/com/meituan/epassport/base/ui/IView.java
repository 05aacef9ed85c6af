package com.meituan.epassport.base.ui;

import android.support.v4.app.FragmentActivity;

/**
 * What a presenter needs of its screen: the hosting activity and a loading indicator.
 */
public interface IView {

    FragmentActivity getFragmentActivity();

    void showLoading();

    void hideLoading();
}
