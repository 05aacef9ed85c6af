/*
 * Holds one shared constant, the intent key for the customer-finding entry.
 */
package com.meituan.epassport.base.horn;

public class EpassportCommonConfig {
    /**
     * 寻找客户
     */
    public static final String INTENT_KEY_FIND_CUSTOMER = "ep_customer_find_account";
}
