/*
 * Base dialog fragment that catches and prints any exception thrown by show, and offers
 * runOnUIThread, which runs a task at once when already on the main thread and otherwise posts it
 * to a main-looper handler created on first use.
 */
package com.dianping.horai.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public abstract class HoraiBaseDialogFragment extends DialogFragment {



    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // DialogFragment.show commits a fragment transaction, which can throw after the host
            // has saved its state; catching it keeps the caller from crashing.
            super.show(manager, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Handler mUiHandler;
    private Handler getUIHandler(){
        if(mUiHandler == null){
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }
    public void runOnUIThread(Runnable runnable){
        if(Looper.myLooper() == Looper.getMainLooper())runnable.run();
        else getUIHandler().post(runnable);
    }
}
