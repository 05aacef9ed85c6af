package com.meituan.android.mtnb.basicBusiness.core;

import android.util.Log;

import com.meituan.android.interfaces.JsNativeCommandResult;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

/**
 * Asks whether the calling page may use the native bridge. No authentication service is reached here, so
 * the page is not authenticated (status 1).
 */
public class CheckAuthenticationCommand extends JsAbstractNativeCommand {
    @Override
    protected Object onExecute(JsNativeCommandResult jsNativeCommandResult) {
        Log.i("CheckAuthentication", "no authentication service: page not authenticated");
        jsNativeCommandResult.setStatus(10);
        CheckAuthenticationResponse response = new CheckAuthenticationResponse();
        response.status = 1;
        response.message = "not authenticated";
        return response;
    }

    public static class CheckAuthenticationResponse {
        int status;
        String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
