package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

public interface ILoginBiz {

    /**
     * Looks up the login ways for a given username; the method below returns the defaults without
     * a username.
     */
    Observable<LoginWaysResponse> queryLoginWays(String username);

    Observable<LoginWaysResponse> queryDefaultLoginWays();

    Observable<LoginResponse> pwdLogin(String username,
                                       String password,
                                       RiskRuleLoginContext riskRuleLoginContext);

    /**
     * Same as pwdLogin plus a passToken; LoginBiz sends both variants to the same pwdLogin service
     * call.
     */
    Observable<LoginResponse> pwdEncryptLogin(String username,
                                       String password, String passToken,
                                       RiskRuleLoginContext riskRuleLoginContext);

    /**
     * LoginBiz builds this request as a PwdLoginRequest whose password is an empty string.
     */
    Observable<EncryptionKeyResponse> getEncryptionKey(String username,
                                                       RiskRuleLoginContext riskRuleLoginContext);

    Observable<DegradedResponse> getDegradedMethod();

    /**
     * Returns a YodaCodeResponse for the username. The two check methods below each take a
     * LoginUserVO and return a LoginResponse.
     */
    Observable<YodaCodeResponse> getYodaCode(String username,
                                             RiskRuleLoginContext riskRuleLoginContext);

    Observable<LoginResponse> checkYodaCode(LoginUserVO loginUserVO);

    Observable<LoginResponse> checkDeviceYodaCode(LoginUserVO loginUserVO);

    /**
     * Takes the same LoginUserVO type as the code checks, but LoginBiz routes it to a separate
     * assist call.
     */
    Observable<LoginResponse> loginAssist(LoginUserVO loginUserVO);

    Observable<LoginResponse> checkTodoLogin(CheckTodoRequest request);

    /**
     * Takes an AccountChannelLoginRequest, which is distinct from the request type used by
     * getAccountChannelInfo.
     */
    Observable<LoginResponse> checkThirdLogin(AccountChannelLoginRequest request);
    /**
     * 查询关联账号
     * @return
     */
    Observable<AccountListResponse> getAccountList(AccountListRequestDTO requestDTO);
    /**
     * 切换账号
     * @return
     */
    Observable<LoginResponse> changeAccount(AccountListRequestDTO requestDTO);
    /**
     * 查询协助登录请求码
     * @return
     */
    Observable<AssociateAssistedRequestCodeResponseVO> chechAssisted(String account);

    /**
     * 判断手机号是否维护账号
     * @return
     */
    Observable<AccountChannelResponseVO> getAccountChannelInfo(String paramType,
                                                               String channel,
                                                               String param,
                                                               RiskRuleLoginContext riskRuleLoginContext);
}
