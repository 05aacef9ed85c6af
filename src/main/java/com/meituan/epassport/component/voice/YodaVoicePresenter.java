/*
 * Requests a voice verification code. initInfo fills the shared retrieveCodeMap from a
 * RetrieveInfo, and fetchData sends the parameters it is given through ApiHelper's voice verify
 * call.
 */
package com.meituan.epassport.component.voice;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

public class YodaVoicePresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {
    public YodaVoicePresenter(ViewControllerOwner<SendSmsResult> owner, int type) {
        super(owner, type);
    }

    @Override
    protected void initInfo(RetrieveInfo info) {
        // The map is cleared before it is refilled, so the isWaiMaiLogin key is present only when
        // the current info sets that flag.
        retrieveCodeMap.clear();
        this.info = info;
        retrieveCodeMap.put("mobile", info.getMobile());
        retrieveCodeMap.put("part_type", "" + info.getPartType());
        retrieveCodeMap.put("intercode", "" + info.getIntercode());
        retrieveCodeMap.put("dynamic_bg_source", "");
        if (info.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String, String> params) {
        // Sends the params argument as given rather than reading retrieveCodeMap itself.
        return ApiHelper.getInstance().mobileVoiceVerify(params);
    }
}
