package com.meituan.epassport.base.network;

/**
 * Result of fetching the account with a token alone.
 */
public interface INoSecretGetAccountInfoCallback {

    void onGetAccountInfoSuccess();

    void onGetAccountInfoFailed(Throwable throwable);
}
