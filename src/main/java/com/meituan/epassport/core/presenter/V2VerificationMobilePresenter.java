/*
 * Builds the parameters for a login with a mobile number and SMS code, then sends them through the
 * shared mobile login call. initLoginInfo fills the inherited mobileMap. generateRequest sends
 * whatever the map holds when it is called, so the map must be filled before the request is made.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;

/**
 * Description : v2login log-in with verification code
 */

public class V2VerificationMobilePresenter extends AbsMobilePresenter {
    public V2VerificationMobilePresenter(ViewControllerOwner<BizApiResponse<User>> viewControllerOwner) {
        super(viewControllerOwner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo mobileLoginInfo) {
        // A null info returns early and leaves the map as the previous call left it.
        if (mobileLoginInfo == null) {
            return;
        }
        // Clearing first drops keys from an earlier attempt, such as isWaiMaiLogin, which is only
        // put when its flag is set.
        mobileMap.clear();
        // toString is called on the mobile and the SMS code, so a null value for either throws
        // here instead of being sent.
        mobileMap.put("mobile", mobileLoginInfo.getMobile().toString());
        mobileMap.put("sms_code", mobileLoginInfo.getSmsCode().toString());
        mobileMap.put("intercode", "" + mobileLoginInfo.getInterCode());
        mobileMap.put("part_type", "" + mobileLoginInfo.getPartType());
        mobileMap.put("dynamic_bg_source","3");
        if (mobileLoginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return ApiHelper.getInstance().loginWithMobile(mobileMap);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        // Always reports false for the base class's weak-password hook on this login path.
        return false;
    }
}
