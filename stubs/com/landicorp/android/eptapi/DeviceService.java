// Stand-in for the Landi EPT SDK's com.landicorp.android.eptapi.DeviceService: log in to a device service that is
// present and idle; the context given here is where the printer keeps its output.
package com.landicorp.android.eptapi;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.ReqeustException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public final class DeviceService {
    private static final String TAG = "DeviceService";
    private static volatile Context context;

    private DeviceService() {
    }

    public static void login(Context context)
            throws ServiceOccupiedException, ReloginException, UnsupportMultiProcess, ReqeustException {
        DeviceService.context = context.getApplicationContext();
        Log.i(TAG, "logged in");
    }

    public static void logout() {
        Log.i(TAG, "logged out");
    }

    /** The context of the last login, or null before any. */
    public static Context getContext() {
        return context;
    }
}
