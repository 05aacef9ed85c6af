package com.meituan.epassport.base;

/**
 * Screen of the older account pages: shows or hides its progress indicator.
 */
public interface BaseView {

    void showProgress(boolean show);
}
