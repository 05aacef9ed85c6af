/*
 * Shows one SimpleDialogFragment subclass at a time, tagged with its simple class name. It flushes
 * pending transactions, removes any fragment already under that tag, then builds a fresh instance
 * by reflection and gives it the bundle and listener before showing it. It returns false when the
 * manager is destroyed or show throws, and turns any other failure into an EpassportException.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.base.error.EpassportException;

public class DialogFragmentProvider {
    public static <U> boolean of(FragmentManager fragmentManager,
                                  Class<? extends SimpleDialogFragment> dialogFragment,
                                  @NonNull SimpleDialogFragment.DialogListener<U> listener,
                                  Bundle dataBundle) throws EpassportException {
        if (fragmentManager.isDestroyed()){
            return false;
        }
        try {
            // Flushing first lets findFragmentByTag see a dialog whose show is still queued, so a
            // quick second call replaces it.
            fragmentManager.executePendingTransactions();
//        同名弹框已存在时先移除，再展示新的弹框
            SimpleDialogFragment fragment = (SimpleDialogFragment) fragmentManager.findFragmentByTag(dialogFragment.getSimpleName());
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            SimpleDialogFragment dialogFragmentInstance = dialogFragment.newInstance();
            dialogFragmentInstance.setArguments(dataBundle);
            dialogFragmentInstance.setDialogListener(listener);
            try {
                dialogFragmentInstance.show(fragmentManager, dialogFragment.getSimpleName());
                return true;
            } catch (Exception ignore) {
                return false;
            }
        } catch (Throwable e) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }
}
