package com.meituan.epassport.manage.customer;

/**
 * Why the customer flow was opened: to find the account, to recover a forgotten password or to
 * bind another phone.
 */
public enum WorkType {
    NORMAL,
    FORGET_PASSWORD,
    REBIND
}
