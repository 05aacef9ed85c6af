/*
 * Keeps a process-wide slot for each of seven kinds of hook used by the manage flows: password
 * recovery, login-name change, name change, password change, forgotten old password, phone binding
 * and quick account add. Each slot is a static AtomicReference. Register stores the given hook,
 * replacing any earlier one, and unregister clears the slot to null. The getter lazily installs a
 * default built with the hook class's no-argument constructor when the slot is empty. Callers that
 * never register anything still get a usable hook object, and a registration made at any time
 * takes effect on the next get.
 */
package com.meituan.epassport.manage.plugins;

import com.meituan.epassport.manage.plugins.callbacks.EPassportAccountAddHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportBindPhoneHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportForgotOldPasswordHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyAccountHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyNameHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyPasswordHook;
import com.meituan.epassport.manage.plugins.callbacks.EpassportForgotHook;

import java.util.concurrent.atomic.AtomicReference;

public class EPassportManagerPlugins {

    /**
     * One reference per hook type. Each starts empty, so the first get of a type creates its
     * default unless a hook was registered earlier.
     */
    private static final AtomicReference<EpassportForgotHook> ePassportForgotHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyAccountHook> ePassportModifyAccountHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyNameHook> ePassportModifyNameHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyPasswordHook> ePassportModifyPasswordHook = new AtomicReference<>();
    private static final AtomicReference<EPassportForgotOldPasswordHook> ePassportForgotOldPasswordHook = new AtomicReference<>();
    private static final AtomicReference<EPassportBindPhoneHook> ePassportBindPhoneHook = new AtomicReference<>();
    private static final AtomicReference<EPassportAccountAddHook> ePassportAccountAddHook = new AtomicReference<>();

    /**
     * ===========================================
     * description : 找回密码插件
     */
    public static void registerEPassportForgotHook(EpassportForgotHook passportForgotHook) {
        // Overwrites without checking the current value. Passing null has the same effect as
        // calling unregister.
        ePassportForgotHook.set(passportForgotHook);
    }

    public static void unregisterEPassportForgotHook() {
        // Clears the slot only. The next get builds a new default instance rather than restoring
        // any hook registered before.
        ePassportForgotHook.set(null);
    }

    public static EpassportForgotHook getEPassportForgotHook() {
        // This check skips creating a throwaway object when a hook is already present.
        if (ePassportForgotHook.get() == null) {
            // compareAndSet installs the default only if the slot is still null. If two threads
            // race, one default wins, and the other thread's object is discarded.
            ePassportForgotHook.compareAndSet(null, new EpassportForgotHook());
        }
        // Reads the slot again instead of returning the created object, so racing callers all
        // receive whichever instance actually won.
        return ePassportForgotHook.get();
    }

    /**
     * ===========================================
     * description : 修改登录名插件
     */
    public static void registerEPassportModifyAccountHook(EPassportModifyAccountHook passportModifyAccountHook) {
        ePassportModifyAccountHook.set(passportModifyAccountHook);
    }

    public static void unregisterEPassportModifyAccountHook() {
        ePassportModifyAccountHook.set(null);
    }

    public static EPassportModifyAccountHook getEPassportModifyAccountHook() {
        if (ePassportModifyAccountHook.get() == null) {
            // Same lazy-default pattern as the forgot-password getter.
            ePassportModifyAccountHook.compareAndSet(null, new EPassportModifyAccountHook());
        }
        return ePassportModifyAccountHook.get();
    }

    /**
     * ===========================================
     * description : 修改姓名插件
     */
    public static void registerEPassportModifyNameHook(EPassportModifyNameHook passportModifyNameHook) {
        ePassportModifyNameHook.set(passportModifyNameHook);
    }

    /**
     * Works like the other unregister methods apart from its capitalization. Callers must use this
     * exact name.
     */
    public static void unRegisterEPassportModifyNameHook() {
        ePassportModifyNameHook.set(null);
    }

    public static EPassportModifyNameHook getEPassportModifyNameHook() {
        if (ePassportModifyNameHook.get() == null) {
            ePassportModifyNameHook.compareAndSet(null, new EPassportModifyNameHook());
        }
        return ePassportModifyNameHook.get();
    }


    /**
     * ===========================================
     * description : 修改密码插件
     */
    public static void registerEPassportModifyPasswordHook(EPassportModifyPasswordHook passportModifyPasswordHook) {
        ePassportModifyPasswordHook.set(passportModifyPasswordHook);
    }

    public static void unregisterEPassportModifyPasswordHook() {
        ePassportModifyPasswordHook.set(null);
    }

    public static EPassportModifyPasswordHook getEPassportModifyPasswordHook() {
        if (ePassportModifyPasswordHook.get() == null) {
            // If a hook is registered between the null check and this call, compareAndSet fails
            // and the registered hook is kept.
            ePassportModifyPasswordHook.compareAndSet(null, new EPassportModifyPasswordHook());
        }
        return ePassportModifyPasswordHook.get();
    }



    /**
     * ===========================================
     * description : 忘记原密码插件
     */
    public static void registerEPassportForgotOldPasswordHook(EPassportForgotOldPasswordHook passportForgotOldPasswordHook) {
        ePassportForgotOldPasswordHook.set(passportForgotOldPasswordHook);
    }

    public static void unregisterEPassportForgotOldPasswordHook() {
        ePassportForgotOldPasswordHook.set(null);
    }

    public static EPassportForgotOldPasswordHook getEPassportForgotOldPasswordHook() {
        if (ePassportForgotOldPasswordHook.get() == null) {
            // Default is a plain new instance with no configuration passed in.
            ePassportForgotOldPasswordHook.compareAndSet(null, new EPassportForgotOldPasswordHook());
        }
        return ePassportForgotOldPasswordHook.get();
    }



    /**
     * ===========================================
     * description : 绑定手机号插件
     */
    public static void registerEPassportBindPhoneHook(EPassportBindPhoneHook passportBindPhoneHook) {
        ePassportBindPhoneHook.set(passportBindPhoneHook);
    }

    public static void unregisterEPassportBindPhoneHook() {
        ePassportBindPhoneHook.set(null);
    }

    public static EPassportBindPhoneHook getEPassportBindPhoneHook() {
        if (ePassportBindPhoneHook.get() == null) {
            // Same lazy-default pattern, with the same race handling as above.
            ePassportBindPhoneHook.compareAndSet(null, new EPassportBindPhoneHook());
        }
        return ePassportBindPhoneHook.get();
    }



    /**
     * ===========================================
     * description : 快捷新增账户插件
     */
    public static void registerEPassportAccountAddHook(EPassportAccountAddHook passportAccountAddHook) {
        ePassportAccountAddHook.set(passportAccountAddHook);
    }

    public static void unregisterEPassportAccountAddHook() {
        ePassportAccountAddHook.set(null);
    }

    public static EPassportAccountAddHook getEPassportAccountAddHook() {
        if (ePassportAccountAddHook.get() == null) {
            // The last of the seven slots; each follows the same register, unregister and
            // lazy-default rules.
            ePassportAccountAddHook.compareAndSet(null, new EPassportAccountAddHook());
        }
        return ePassportAccountAddHook.get();
    }
}
