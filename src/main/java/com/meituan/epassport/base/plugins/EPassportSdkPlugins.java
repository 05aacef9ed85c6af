/*
 * Process-wide static registry for three optional callback objects: login, sign-up and token
 * refresh. Each is held in its own AtomicReference. Register replaces the current hook and
 * unregister clears it to null. Each getter lazily installs an instance of the hook's base class
 * when the slot is empty, so after unregistering, the next get returns a fresh do-nothing default
 * instead of null.
 */
package com.meituan.epassport.base.plugins;

import com.meituan.epassport.base.plugins.callbacks.EPassportLoginHook;
import com.meituan.epassport.base.plugins.callbacks.EPassportSignUpHook;
import com.meituan.epassport.base.plugins.callbacks.EPassportTokenRefreshHook;

import java.util.concurrent.atomic.AtomicReference;

public class EPassportSdkPlugins {

    private static AtomicReference<EPassportLoginHook> ePassportLoginHook = new AtomicReference<>();
    private static AtomicReference<EPassportSignUpHook> ePassportSignUpHook = new AtomicReference<>();
    private static AtomicReference<EPassportTokenRefreshHook> ePassportTokenRefreshHook = new AtomicReference<>();

    public static void registerEPassportLoginHook(EPassportLoginHook loginHook){
        ePassportLoginHook.set(loginHook);
    }

    public static void unRegisterEPassportLoginHook() {
        ePassportLoginHook.set(null);
    }

    public static EPassportLoginHook getEPassportLoginHook() {
        // compareAndSet(null, default) installs the default only if the slot is still empty. A
        // hook registered by another thread between the null check and this line is kept, not
        // overwritten. The final get() returns whichever value won.
        if (ePassportLoginHook.get() == null) {
            ePassportLoginHook.compareAndSet(null, new EPassportLoginHook());
        }
        return ePassportLoginHook.get();
    }

    public static void registerEPassportSignUpHook(EPassportSignUpHook signUpHook) {
        ePassportSignUpHook.set(signUpHook);
    }

    public static void unregisterEPassportSignUpHook(){
        ePassportSignUpHook.set(null);
    }

    public static EPassportSignUpHook getEPassportSignUpHook() {
        if (ePassportSignUpHook.get() == null) {
            ePassportSignUpHook.compareAndSet(null, new EPassportSignUpHook());
        }
        return ePassportSignUpHook.get();
    }


    public static void registerEPassportTokenRefreshHook(EPassportTokenRefreshHook tokenRefreshHook){
        ePassportTokenRefreshHook.set(tokenRefreshHook);
    }

    public static void unregisterEPassportTokenRefreshHook(){
        ePassportTokenRefreshHook.set(null);
    }

    public static EPassportTokenRefreshHook getEPassportTokenRefreshHook() {
        if (ePassportTokenRefreshHook.get() == null) {
            ePassportTokenRefreshHook.compareAndSet(null, new EPassportTokenRefreshHook());
        }
        return ePassportTokenRefreshHook.get();
    }

}
