/*
 * Base upload configuration that defaults to BA-token mode, checks whichever credential is in use,
 * and builds the upload URL from a base chosen by credential type plus the subclass's bucket.
 */
package com.dianping.edmobile.base.imageupload;

import android.text.TextUtils;

public abstract class BaseVenusConfig implements VenusConfig {
    protected static final long EXPIRE_BUFFER = 30 * 1000;
    protected static final String SERVERL_URL = "https://pic-upload.example/extrastorage/";

    @Override
    public boolean isValid() {
        // BA mode needs a non-null token with a non-empty string that also passes BaToken.isValid;
        // user mode needs both userToken and clientId to be non-empty.
        if (useBAToken()) {
            return !(getbAToken() == null ||
                    TextUtils.isEmpty(getbAToken().token) || !getbAToken().isValid());
        }
        return !(getUserToken() == null ||
                TextUtils.isEmpty(getUserToken().userToken)
                || TextUtils.isEmpty(getUserToken().clientId));
    }

    @Override
    public String getServerUrl() {
        String baseUrl;
        // For example, with bucket "b" BA mode yields SERVERL_URL followed by "b", while user mode
        // appends "b" to the /new/ base.
        if (useBAToken()) {
            baseUrl = SERVERL_URL;
        } else {
            baseUrl = "https://pic-upload.example/extrastorage//new/";
        }
        return baseUrl + getBucket();
    }

    @Override
    public boolean useBAToken() {
        return true;
    }

}
