package com.meituan.epassport.manage.customer;

/**
 * A step that handles the back key itself: true when it consumed it.
 */
public interface IBackPressed {

    boolean doBack();
}
