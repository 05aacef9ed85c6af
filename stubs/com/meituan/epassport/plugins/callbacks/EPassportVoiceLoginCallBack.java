// Stand-in for the EPassport SDK's voice-login callback: each method returns true when the host handled the event; by default none is handled.
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public class EPassportVoiceLoginCallBack {

    public boolean onLoginSuccess(User user) {
        return false;
    }

    public boolean onLoginFailure(EpassportException e) {
        return false;
    }

    public void voiceVerifySuccess(SendSmsResult result) {
    }

    public boolean voiceVerifyFailure(EpassportException e) {
        return false;
    }
}
