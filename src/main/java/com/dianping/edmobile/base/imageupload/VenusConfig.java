/*
 * Upload settings: credentials of either kind, bucket, server URL, whether validity is checked,
 * and which credential is used.
 */
package com.dianping.edmobile.base.imageupload;

public interface VenusConfig {
    UserToken getUserToken();

    String getClientId();

    BaToken getbAToken();

    String getBucket();

    String getServerUrl();

    boolean checkisValid();

    boolean isValid();

    boolean useBAToken();

}
