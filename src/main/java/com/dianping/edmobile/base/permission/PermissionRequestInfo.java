package com.dianping.edmobile.base.permission;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One permission request: the permissions still to ask for (with their explanations) and the
 * result recorded for each permission of the original request. The callback always reports the
 * original permissions; one without a recorded result counts as denied.
 */
public class PermissionRequestInfo {
    private final PermissionCheckHelper.PermissionCallbackListener listener;
    private final int requestCode;
    private final String[] requestedPermissions;
    private final Map<String, Integer> results = new HashMap<>();
    private String[] permissionArray;
    private String[] messageArray;

    public PermissionRequestInfo(PermissionCheckHelper.PermissionCallbackListener listener, int requestCode,
                                 String[] permissionArray, String[] messageArray) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.requestedPermissions = permissionArray;
        this.permissionArray = permissionArray;
        this.messageArray = messageArray;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissionArray() {
        return permissionArray;
    }

    public void setPermissionArray(String[] permissionArray) {
        this.permissionArray = permissionArray;
    }

    public String[] getMessageArray() {
        return messageArray;
    }

    public void setMessageArray(String[] messageArray) {
        this.messageArray = messageArray;
    }

    public void updateRequestResult(String permission, int result) {
        results.put(permission, result);
    }

    /** Every permission of the request is granted. */
    public void grantedCallback() {
        for (String permission : requestedPermissions) {
            results.put(permission, PackageManager.PERMISSION_GRANTED);
        }
        doCallback();
    }

    /** Reports the recorded results to the listener. */
    public void doCallback() {
        int[] grantResults = new int[requestedPermissions.length];
        for (int i = 0; i < requestedPermissions.length; i++) {
            Integer result = results.get(requestedPermissions[i]);
            grantResults[i] = result == null ? PackageManager.PERMISSION_DENIED : result;
        }
        if (listener != null) {
            listener.onPermissionCheckCallback(requestCode, requestedPermissions, grantResults);
        }
    }
}
