/*
 * Voice-code sign-in: mobileVoiceVerify runs the voice verification and voiceLogin signs in. Both
 * take a MobileLoginInfo.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.modules.login.model.MobileLoginInfo;

public interface IEPassportVoiceLoginPresenter {

    void voiceLogin(MobileLoginInfo loginInfo);

    void mobileVoiceVerify(MobileLoginInfo loginInfo);

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();
}
