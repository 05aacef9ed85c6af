// Stand-in for the EPassport SDK's process-wide account state: the app parameters, the login and bind-phone callbacks, the last bind-phone query result.
package com.meituan.epassport.constants;

import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;

public enum AccountGlobal {
    INSTANCE;

    private final BizInitParams accountParams = new BizInitParams();
    private EPassportSDK.ILoginCallback loginCallback;
    private EPassportSDK.IBindPhoneCallback bindPhoneCallback;
    private BizInfoResult bindPhoneData;
    private int originalBgSource;

    public BizInitParams getAccountParams() {
        return accountParams;
    }

    public EPassportSDK.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(EPassportSDK.ILoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public EPassportSDK.IBindPhoneCallback getBindPhoneCallback() {
        return bindPhoneCallback;
    }

    public BizInfoResult getBindPhoneData() {
        return bindPhoneData;
    }

    public void setBindPhoneData(BizInfoResult bindPhoneData) {
        this.bindPhoneData = bindPhoneData;
    }

    public int getOriginalBgSource() {
        return originalBgSource;
    }

    void setOriginalBgSource(int originalBgSource) {
        this.originalBgSource = originalBgSource;
    }

    /** Accounts of a non-zero part type belong to a tenant (ERP) account system. */
    public boolean isERP() {
        return accountParams.getPartType() != 0;
    }

    /** Whether the app gave a service phone for users to call. */
    public boolean isServicePhone() {
        return !TextUtils.isEmpty(accountParams.getBizServicePhone());
    }

    /** Called by EPassportSDK.install with the app's parameters. */
    public void install(int partType, String bizServicePhone, int bgSource) {
        accountParams.setPartType(partType);
        accountParams.setBizServicePhone(bizServicePhone);
        setOriginalBgSource(bgSource);
    }
}
