/*
 * Collects the mobile number and country code for sending a login SMS and passes the map to the v2
 * send-code call. initInfo fills the inherited retrieveCodeMap and keeps the RetrieveInfo in info.
 * fetchData sends whichever map it is given, so the map must be filled first.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

/**
 * Description :  v2 send short message in login interface （，verification/login）
 */

public class V2VerificationSMSPresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {

    public V2VerificationSMSPresenter(ViewControllerOwner<SendSmsResult> viewControllerViewOwner, int codeType) {
        super(viewControllerViewOwner, codeType);
    }

    @Override
    protected void initInfo(RetrieveInfo retrieveInfo) {
        // A null info leaves both the map and info as they were.
        if (retrieveInfo == null) {
            return;
        }
        // Clearing first drops isWaiMaiLogin from an earlier call, because that key is only put
        // when its flag is set.
        retrieveCodeMap.clear();
        info = retrieveInfo;
        retrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        retrieveCodeMap.put("intercode", "" + retrieveInfo.getIntercode());
        // part_type is fixed at "0" here, while the mobile login presenter takes it from the login
        // info.
        retrieveCodeMap.put("part_type", "0");
        retrieveCodeMap.put("dynamic_bg_source","3");
        if (retrieveInfo.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String, String> paramsMap) {
        return ApiHelper.getInstance().sendMobileLoginSmsV2(paramsMap);
    }

}
