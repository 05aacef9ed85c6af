/*
 * Customer type codes: 1 for a person, 2 for an enterprise.
 */
package com.meituan.epassport.manage.customer;

public class Constants {

    public final static int PERSONAL_TYPE = 1;
    public final static int ENTERPRISE_TYPE = 2;
}
