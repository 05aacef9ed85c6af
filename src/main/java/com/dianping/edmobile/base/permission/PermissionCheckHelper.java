/*
 * Singleton that handles runtime permission requests one at a time. Each request first has its
 * already-granted permissions removed; a request that is fully granted gets grantedCallback at
 * once. Below Android M the rest of the request gets doCallback directly. On M and later it is
 * queued, and an activity is started through a URI built from the configured app host.
 * getNextRequest then hands out queued requests one at a time, checking grants again, and clears
 * isRequesting when the queue runs dry, so the next enqueue starts the activity again. The queue
 * and flag are shared state guarded by the instance lock.
 */
package com.dianping.edmobile.base.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.edmobile.base.app.EdMobileAppCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>权限动态检查助手</p>
 *
 */
public class PermissionCheckHelper {
    private static final String TAG="PermissionCheckHelper";
    private PermissionCheckHelper() {
        requestList = new ArrayList<>();
    }

    /**
     * The holder class builds the instance on its first access, and JVM class initialisation makes
     * that lazy creation thread-safe.
     */
    public static PermissionCheckHelper instance() {
        return PermissionCheckHelperInner.instance;
    }

    /**
     * 权限检查单例：私有内部类引用
     */
    private static class PermissionCheckHelperInner {
        static PermissionCheckHelper instance = new PermissionCheckHelper();
    }

    /**
     * True from a successful activity launch until getNextRequest finds the queue empty; while
     * true, enqueueRequest only adds to the queue and does not start a second activity.
     */
    private boolean isRequesting;

    private List<PermissionRequestInfo> requestList;

    /**
     * 权限事件回调监听
     */
    public static interface PermissionCallbackListener {
        public void onPermissionCheckCallback(int requestCode, String[] permissionArray,
                int[] grantResultArray);
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    /**
     * 单个权限请求接口
     *
     * @param context 上下文
     * @param requestCode 请求码
     * @param permission 权限
     * @param message 权限介绍
     * @param permissionCallbackListener 权限请求回调
     */
    public void requestPermission(Context context, int requestCode,
                                  String permission,
                                  String message,
                                  PermissionCallbackListener permissionCallbackListener) {
        // Invalid arguments are logged and dropped without any callback, so the caller hears
        // nothing back.
        if (context == null || TextUtils.isEmpty(permission) || TextUtils.isEmpty(message)
                || permissionCallbackListener == null) {
            Log.d(TAG, "权限检查参数错误!");
            return;
        }
        PermissionRequestInfo requestInfo;
        requestInfo =new PermissionRequestInfo(permissionCallbackListener, requestCode,
                new String[]{permission},
                new String[]{message});
        // hasSinglePermission already fires grantedCallback when the permission is held; only the
        // denied case reaches the version split below.
        if (!hasSinglePermission(context, requestInfo)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                requestInfo.doCallback();
            } else {
                enqueueRequest(context, requestInfo);
            }
        }
    }

    /**
     * 多个权限请求接口调用：
     *
     * @param context 上下文
     * @param requestCode 请求码
     * @param permissionArray 多个权限
     * @param messageArray 多个权限介绍
     * @param permissionCallbackListener 权限请求回调
     */
    public void requestPermissions(Context context, int requestCode,
                                   String[] permissionArray,
                                   String[] messageArray,
                                   PermissionCallbackListener permissionCallbackListener) {
        // messageArray need not match in length here, but findShouldCheckPermission reads
        // messageArray[i] for each denied permission, so it must have at least as many entries as
        // permissionArray.
        if (context == null || permissionArray == null || permissionArray.length == 0
                || messageArray == null || messageArray.length == 0
                || permissionCallbackListener == null) {
            Log.d(TAG, "权限检查参数错误!");
            return;
        }

        PermissionRequestInfo requestInfo = findShouldCheckPermission(context,
                new PermissionRequestInfo(permissionCallbackListener, requestCode,
                        permissionArray,
                        messageArray));

        if (requestInfo != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                requestInfo.doCallback();
            } else {
                enqueueRequest(context, requestInfo);
            }
        }
    }

    private synchronized void enqueueRequest(Context context, PermissionRequestInfo requestInfo) {
        // The request is always queued first, so it is kept even when the activity launch below
        // fails.
        requestList.add(requestInfo);
        if (!isRequesting) {
            try {
                String appHost =  EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(appHost+ "://handlepermission"));
                // NEW_TASK is required because the activity is started from the application
                // context, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
                // Set only after startActivity returns; if it throws, the flag stays false and the
                // next enqueue tries the launch again.
                isRequesting = true;
            } catch (Exception e) {
                Log.d(TAG,"permission handle activity start failed!");
                isRequesting = false;
            }
        }
    }

    private boolean hasSinglePermission(Context context, PermissionRequestInfo requestInfo) {
        if (requestInfo == null) {
            return true;
        }
        // Only the first entry is checked, which fits the single-permission requests built by
        // requestPermission.
        if (isPermissionGranted(context, requestInfo.getPermissionArray()[0])) {
            requestInfo.grantedCallback();
            return true;
        }
        return false;
    }

    /**
     * 去除已经被授予了权限的单个权限，若本次申请的权限都已经被授予了，则直接回调成功
     *
     * @param context 当前上下文
     * @param requestInfo 请求的权限信息
     * @return 过滤原始字段中已经有了权限的Permission字段，若都已经有了权限，则直接进行回调并返回null
     */
    public PermissionRequestInfo findShouldCheckPermission(Context context,
                                                           PermissionRequestInfo requestInfo) {
        if (requestInfo == null) {
            return null;
        }

        String[] permissionArray = requestInfo.getPermissionArray();
        int permissionCount = permissionArray.length;

        if (permissionCount == 1) {
            if (hasSinglePermission(context, requestInfo)) {
                return null;
            } else {
                return requestInfo;
            }
        }

        List<String> denyPermissionArray = new ArrayList<>(permissionCount);
        List<String> denyMessageArray = new ArrayList<>(permissionCount);

        String actionPermission;
        for (int i = 0; i < permissionCount; i++) {
            actionPermission = permissionArray[i];
            // Granted entries are recorded as PERMISSION_GRANTED on the request and left out of
            // the new arrays, with messages kept aligned by index; for example [A, B, C] with B
            // granted becomes [A, C] with messages [mA, mC].
            if (isPermissionGranted(context, actionPermission)) {
                requestInfo.updateRequestResult(actionPermission, PackageManager.PERMISSION_GRANTED);
                continue;
            }

            denyPermissionArray.add(actionPermission);
            denyMessageArray.add(requestInfo.getMessageArray()[i]);
        }

        if (denyPermissionArray.size() == 0) {
            requestInfo.grantedCallback();
            return null;
        }

        // The same request object is changed in place and returned, so its callback sees the
        // combined results.
        requestInfo.setPermissionArray(denyPermissionArray.toArray(new String[denyPermissionArray.size()]));
        requestInfo.setMessageArray(denyMessageArray.toArray(new String[denyMessageArray.size()]));
        return requestInfo;
    }

    public synchronized PermissionRequestInfo getNextRequest(Context context) {
        PermissionRequestInfo info = null;
        // Takes requests first in, first out. A request whose permissions were all granted in the
        // meantime gets grantedCallback inside findShouldCheckPermission and is skipped.
        while (requestList != null && requestList.size() > 0) {
            PermissionRequestInfo tempInfo = requestList.get(0);
            requestList.remove(0);
            info = findShouldCheckPermission(context, tempInfo);
            if (info != null) {
                return info;
            }
        }
        // Only reached when nothing is left, so the flag is cleared and a later enqueue starts the
        // activity again.
        if (info == null) {
            isRequesting = false;
        }
        return info;
    }

    /**
     * 判断某权限是否已经被授予
     *
     * @param context 上下文
     * @param permission 系统权限
     * @return 是否拥有某权限
     */
    public static synchronized boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.d(TAG, "权限授予检查参数错误!");
            return false;
        }

        // If checkSelfPermission throws, the result falls back to PackageManager.checkPermission
        // for this package.
        int perm = -1;
        try {
            perm = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception ex) {
            perm = context.getPackageManager().checkPermission(permission, context.getPackageName());
        }
        boolean checkResult = perm == PackageManager.PERMISSION_GRANTED;
        // On M and later, the matching app-op must also be MODE_ALLOWED; for example a granted
        // permission whose op is MODE_IGNORED reports false. A permission with no op keeps the
        // plain result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String op = AppOpsManager.permissionToOp(permission);
            if (op == null) {
                return checkResult;
            }
            int permissionResult = appOpsManager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            checkResult = checkResult && (permissionResult == AppOpsManager.MODE_ALLOWED);
        }
        return checkResult;

    }
}
