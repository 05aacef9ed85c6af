/*
 * Mapping step that turns a token's relative refreshIn and expireIn values, in seconds, into
 * absolute epoch-second timestamps. It mutates the token object in place and returns the same
 * response.
 */
package com.meituan.epassport.base.rx;

import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import rx.functions.Func1;

public class TokenMapper {

    public static <T> Func1<EPassportApiResponse<T>, EPassportApiResponse<T>> map() {
        return response -> {
            // Only TokenBaseModel access tokens and RefreshToken tokens are adjusted; any other
            // payload passes through untouched.
            if (response.getData() instanceof TokenBaseModel) {
                TokenBaseModel result = (TokenBaseModel) response.getData();
                if (result != null) {
                    handleToken(result.getAccessToken());
                }
            } else if (response.getData() instanceof RefreshToken) {
                RefreshToken refreshToken = (RefreshToken) response.getData();
                if (refreshToken != null) {
                    handleToken(refreshToken.getToken());
                }
            }
            return response;
        };
    }

    /**
     * Adds the current epoch second to each value: with now = 1000000 and expireIn = 7200, the
     * stored expireIn becomes 1007200. Applying it twice would add now again, so each response
     * must pass through once.
     */
    private static void handleToken(AccessToken accessToken) {
        if (accessToken == null) {
            return;
        }
        int refreshIn = accessToken.getRefreshIn();
        int expireIn = accessToken.getExpireIn();
        int now = (int) (System.currentTimeMillis() / 1000);
        accessToken.setRefreshIn(refreshIn + now);
        accessToken.setExpireIn(expireIn + now);
    }

}
