/*
 * Declares the account server's form-encoded POST endpoints for Retrofit: each method sends its
 * arguments as form fields and returns an Rx Observable of the EPassportApiResponse envelope
 * around its payload type. Sign-in and sign-up yield TokenBaseModel, phone sign-in yields
 * MobileSwitchResponse, code sending yields NormalResponse, and refresh, logout and the
 * password-free lookup each have their own model.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;
import rx.Observable;

public interface IEpassportBaseApi {

    /**
     * Every entry of the map becomes one form field, so the caller sets the field names, as
     * LogoutRequest does with accessToken.
     */
    @FormUrlEncoded
    @POST("/gw/account/signup")
    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/login")
    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(@FieldMap Map<String, String> params);

    /**
     * Phone sign-in answers with MobileSwitchResponse, which may list accounts to choose from
     * instead of a single signed-in account.
     */
    @FormUrlEncoded
    @POST("/gw/account/mobileLogin")
    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/sendLoginSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/sendSignUpSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/sendLoginVoiceCode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/refreshToken")
    Observable<EPassportApiResponse<RefreshToken>> refreshToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/logout")
    Observable<EPassportApiResponse<LogoutResult>> logout(@FieldMap Map<String, String> params);

    /**
     * Sends only the token field, yet the answer is a full TokenBaseModel.
     */
    @FormUrlEncoded
    @POST("/gw/login/getBizAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Field("token") String token);

    @FormUrlEncoded
    @POST("/gw/account/noSecretLogin")
    Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(@Field("login") String loginName);
}
