package com.meituan.ssologin;

import android.app.Activity;
import android.content.Intent;

import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.view.activity.AuthorizationActivity;

/**
 * Gets an ssoid for a micro-app client id from the logged-in session: opens AuthorizationActivity
 * once and queues the listeners of callers that ask while it runs.
 */
public class AuthorizationManager {

    public static void authorization(Activity activity, String clientId, AuthorizationListener listener) {
        if (listener != null) {
            AuthorizationInstance.INSTANCE.getListeners().add(listener);
        }
        if (AuthorizationInstance.INSTANCE.getAuthorizating()) {
            return;
        }
        AuthorizationInstance.INSTANCE.setAuthorizating(true);
        Intent intent = new Intent(activity, AuthorizationActivity.class);
        intent.putExtra(AuthorizationActivity.KEY_CLIENT_ID, clientId);
        activity.startActivity(intent);
    }
}
