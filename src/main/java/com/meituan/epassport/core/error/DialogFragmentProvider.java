/*
 * Shows a dialog fragment of the given class, tagged by its simple class name, after removing any
 * existing fragment with that tag so only one copy is attached. Returns false if the manager is
 * destroyed or show throws, and true otherwise. Any other failure, including reflective
 * construction, is rethrown as EpassportException.
 */
package com.meituan.epassport.core.error;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.SimpleDialogFragment;

public class DialogFragmentProvider {

    public static <U> boolean of(FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> openFragment,
                                 @NonNull SimpleDialogFragment.DialogListener<U> listener, Bundle bundle) throws EpassportException {

        if (fragmentManager.isDestroyed()) return false;

        try {
            // Flushes pending transactions so findFragmentByTag also sees fragments committed just
            // before.
            fragmentManager.executePendingTransactions();

            SimpleDialogFragment fragment = (SimpleDialogFragment) fragmentManager.findFragmentByTag(openFragment.getSimpleName());
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }

            // newInstance needs a public no-argument constructor; if it fails, the catch below
            // wraps the failure.
            fragment = openFragment.newInstance();
            fragment.setArguments(bundle);
            fragment.setDialogListener(listener);

            try {
                fragment.show(fragmentManager, openFragment.getSimpleName());
            } catch (Exception e) {
                return false;
            }

            return true;
        } catch (Throwable e) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }
}
