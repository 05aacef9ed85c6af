/*
 * Callback that receives either a failure code and message, or a renewed ssoid together with its
 * tgc.
 */
package com.meituan.ssologin;

public interface OnRenewalSsoidListener {

    public void renewalFailed(int code, String error);

    public void renewalSuccess(String ssoid,String tgc);
}
