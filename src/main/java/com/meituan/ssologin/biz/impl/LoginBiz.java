/*
 * Login steps sent through the login-host NetService. Most methods pass their argument straight
 * through. Others first build a request object: a PwdLoginRequest for password and key calls, a
 * LoginUserVO for the verification code, or a DTO that adds values from the SsoLoginAgent builder.
 * Results are the service observables unchanged.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.ILoginBiz;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AccountChannelLoginRequest;
import com.meituan.ssologin.entity.request.AccountChannelRequestDTO;
import com.meituan.ssologin.entity.request.AccountListRequestDTO;
import com.meituan.ssologin.entity.request.AssociateAssistedRequestCodeRequestDTO;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.request.LoginUserVO;
import com.meituan.ssologin.entity.request.PwdLoginRequest;
import com.meituan.ssologin.entity.response.AccountChannelResponseVO;
import com.meituan.ssologin.entity.response.AccountListResponse;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.DegradedResponse;
import com.meituan.ssologin.entity.response.EncryptionKeyResponse;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.LoginWaysResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;

import io.reactivex.Observable;

public class LoginBiz extends BaseBiz implements ILoginBiz {
    @Override
    public Observable<LoginWaysResponse> queryLoginWays(String username) {
        return getMLoginNetService().queryLoginWays(username);
    }

    @Override
    public Observable<LoginWaysResponse> queryDefaultLoginWays() {
        return getMLoginNetService().queryDefaultLoginWays();
    }

    @Override
    public Observable<LoginResponse> pwdLogin(String username,
                                              String password,
                                              RiskRuleLoginContext riskRuleLoginContext) {
        // Uses the three-argument PwdLoginRequest constructor, which leaves out the passToken.
        PwdLoginRequest requestDTO =new PwdLoginRequest(username,
                password,riskRuleLoginContext);
        return getMLoginNetService().pwdLogin(requestDTO);
    }

    @Override
    public Observable<LoginResponse> pwdEncryptLogin(String username, String password, String passToken, RiskRuleLoginContext riskRuleLoginContext) {
        // Uses the four-argument constructor that adds passToken, yet it goes to the same pwdLogin
        // service call as the plain variant.
        PwdLoginRequest requestDTO =new PwdLoginRequest(username,
                password,passToken,riskRuleLoginContext);
        return getMLoginNetService().pwdLogin(requestDTO);
    }

    @Override
    public Observable<EncryptionKeyResponse> getEncryptionKey(String username,
                                                              RiskRuleLoginContext riskRuleLoginContext) {
        // The password slot gets an empty string because only the username and risk context matter
        // for fetching the key.
        PwdLoginRequest requestDTO =new PwdLoginRequest(username,
                "",riskRuleLoginContext);
        return getMLoginNetService().getEncryptionKey(requestDTO);
    }

    @Override
    public Observable<DegradedResponse> getDegradedMethod() {
        return getMLoginNetService().getDegradedMethod();
    }

    @Override
    public Observable<YodaCodeResponse> getYodaCode(String username, RiskRuleLoginContext riskRuleLoginContext) {
        // The constructor takes the risk context first and the username second, the reverse of
        // this method's parameter order.
        LoginUserVO loginUserVO=new LoginUserVO(riskRuleLoginContext,username);
        return getMLoginNetService().getYodaRequestCode(loginUserVO);
    }

    @Override
    public Observable<LoginResponse> checkYodaCode(LoginUserVO loginUserVO) {
        // Maps to the service's chechYodaResponse; the device variant below maps to
        // chechDeviceYodaResponse.
        return getMLoginNetService()
                .chechYodaResponse(loginUserVO);
    }

    @Override
    public Observable<LoginResponse> checkDeviceYodaCode(LoginUserVO loginUserVO) {
        return getMLoginNetService()
                .chechDeviceYodaResponse(loginUserVO);
    }

    @Override
    public Observable<LoginResponse> loginAssist(LoginUserVO loginUserVO) {
        // Sends the LoginUserVO unchanged to the service's loginAssistResponse.
        return getMLoginNetService().loginAssistResponse(loginUserVO);
    }

    @Override
    public Observable<LoginResponse> checkTodoLogin(CheckTodoRequest request) {
        return getMLoginNetService().checkTodoLogin(request);
    }

    @Override
    public Observable<LoginResponse> checkThirdLogin(AccountChannelLoginRequest request) {
        return getMLoginNetService().checkThirdLogin(request);
    }

    @Override
    public Observable<AccountListResponse> getAccountList(AccountListRequestDTO requestDTO) {
        return getMLoginNetService().getAccountList(requestDTO);
    }
    @Override
    public Observable<LoginResponse> changeAccount(AccountListRequestDTO requestDTO) {
        // Takes the same AccountListRequestDTO as getAccountList but sends it to the switching
        // endpoint.
        return getMLoginNetService().changeAccount(requestDTO);
    }

    @Override
    public Observable<AssociateAssistedRequestCodeResponseVO> chechAssisted(String account) {
        // Reads clientId from the agent's builder with no null check, so the builder must be set
        // before this is called.
        AssociateAssistedRequestCodeRequestDTO requestDTO=new AssociateAssistedRequestCodeRequestDTO(account,
                SsoLoginAgent.INSTANCE.getBuilder().getClientId());
        return getMLoginNetService().checkAssisted(requestDTO);
    }

    @Override
    public Observable<AccountChannelResponseVO> getAccountChannelInfo(
            String paramType,
            String channel,
            String param,
            RiskRuleLoginContext riskRuleLoginContext) {
        // Defaults to "0". It becomes "1" only when a builder exists and getUseAccountChange()
        // returns true, for example a builder with account change enabled yields "1".
        String accountChange = "0";
        if (SsoLoginAgent.INSTANCE.getBuilder() != null) {
            accountChange = SsoLoginAgent.INSTANCE.getBuilder().getUseAccountChange() ? "1" : "0";
        }
        // Without a builder clientId is null as well.
        AccountChannelRequestDTO requestDTO =new AccountChannelRequestDTO(paramType,
                channel,param,
                SsoLoginAgent.INSTANCE.getBuilder() == null ? null : SsoLoginAgent.INSTANCE.getBuilder().getClientId(),
                accountChange,
                riskRuleLoginContext);
        // The DTO carries paramType, channel, param, the optional clientId, the account-change
        // flag and the risk context, in that order.
        return getMLoginNetService().getAccountChannelInfo(requestDTO);
    }
}
