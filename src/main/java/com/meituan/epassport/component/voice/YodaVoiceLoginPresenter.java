/*
 * Performs phone login with a voice verification code. initLoginInfo rebuilds the shared mobileMap
 * from a MobileLoginInfo, and generateRequest sends that map through ApiHelper's voice login call.
 * The weak-password step is turned off for this login.
 */
package com.meituan.epassport.component.voice;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;

public class YodaVoiceLoginPresenter extends AbsMobilePresenter {

    public YodaVoiceLoginPresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        super(owner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        // Clearing first keeps keys from an earlier attempt, such as isWaiMaiLogin, out of this
        // request.
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile().toString());
        mobileMap.put("voice_code", loginInfo.getSmsCode().toString());
        // Numeric fields become strings by concatenation, so an intercode of 1 is sent as "1".
        mobileMap.put("intercode", "" + loginInfo.getInterCode());
        mobileMap.put("part_type", "" + loginInfo.getPartType());
        mobileMap.put("dynamic_bg_source", "");
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }

    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return ApiHelper.getInstance().mobileLoginViaVoice(mobileMap);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }
}
