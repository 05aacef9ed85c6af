package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import java.util.Map;
import rx.Observable;

public interface IEpassportBaseApi {

    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> params);

    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> params);

    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> params);

    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> params);

    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> params);

    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> params);

    Observable<EPassportApiResponse<RefreshToken>> refreshToken(Map<String, String> params);

    Observable<EPassportApiResponse<LogoutResult>> logout(Map<String, String> params);

    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String token);

    Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(String loginName);
}
