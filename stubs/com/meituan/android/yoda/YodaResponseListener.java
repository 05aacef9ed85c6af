// Stand-in for the Yoda verification SDK's result callback: verified (request and response codes), cancelled, or failed; verification pages may also pass on their raw data and errors.
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

public interface YodaResponseListener {
    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);

    /** Raw answer of a verification page's request; ignored unless a listener wants it. */
    default void onYodaDataSuccess(String response) {
    }

    /** Failed request of a verification page; ignored unless a listener wants it. */
    default void onYodaDataError(Error error) {
    }

    /** Error reported by a verification page; ignored unless a listener wants it. */
    default void onYodaVerifyError(String cid, Error error) {
    }
}
