/*
 * Hosts a headless Fragment that asks the system for the Android permissions behind one permission
 * id and turns the outcome into a single call to IPermissionRequest.dialogCallback. start builds
 * the fragment and hands it the callback and request objects directly as fields. It then adds the
 * fragment under a fixed tag, replacing any earlier one. onCreate resolves the permission through
 * PermissionGuard and fires the request; onRequestPermissionsResult checks the grant, and
 * callBackResult reports and removes the fragment. The normalEnd flag lets onDestroy report -17
 * only when nothing was reported before, and shown records whether 500 ms passed without a result.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;
import com.meituan.android.privacy.interfaces.def.permission.PermissionUtils;

/**
 * 请求系统权限的占位 Fragment，截取系统权限返回结果，
 * 并通过 IPermissionRequest.dialogCallback 通知调用方。
 */
public class PermissionResultFrg extends Fragment {

    /**
     * Single tag under which the fragment is added, so a new start can find and remove the one
     * before it.
     */
    private static final String permissionGuardTag = "permissionFraTag";
    private IPermissionCallback mCallback;
    private String permissionId;
    private String businessId;
    private IPermissionRequest iPermission;
    /**
     * Set by callBackResult; onDestroy reads it so the caller is not told twice.
     */
    private boolean normalEnd = false;
    private PermissionGuard permissionGuard;
    private AbstractPermission permission;
    private int shown = 0; //标记弹窗是否出现
    private Handler delyHandler;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void start(Activity mActivity, String businessId, String permissionId, IPermissionCallback iPermissionCallback, IPermissionRequest iPermission) {
        PermissionResultFrg f = new PermissionResultFrg();
        Bundle bundle = new Bundle();
        bundle.putString("permission_id", permissionId);
        bundle.putString("business_id", businessId);
        bundle.putLong("activity_id", System.identityHashCode(mActivity));
        f.setArguments(bundle);
        // The callback and request are set as plain fields, not in the Bundle, so a fragment the
        // system recreates from its arguments has them null; isReCreate relies on this.
        f.mCallback = iPermissionCallback;
        f.iPermission = iPermission;
        // Only a live activity can host the fragment; otherwise the caller gets -17 with shown 0
        // at once, and only when both the request and the callback exist.
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            Fragment oldFragment = mActivity.getFragmentManager().findFragmentByTag(permissionGuardTag);
            FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
            if (oldFragment != null) {
                fragmentTransaction.remove(oldFragment);
            }
            fragmentTransaction.add(f, permissionGuardTag);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (iPermission != null && iPermissionCallback != null) {
            iPermission.dialogCallback(mActivity, businessId, permissionId, iPermissionCallback, -17, 0);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has no callback to report to, so it does nothing.
        if (isReCreate()) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            permissionId = bundle.getString("permission_id");
            businessId = bundle.getString("business_id");
        }

        permissionGuard = PermissionGuard.Instance.guard;
        permission = permissionGuard.getPermission(permissionId);  //根据权限id获取权限，可对应多个系统权限

        sysPermissionGuard();
    }

    private boolean isReCreate() {
        if (mCallback == null || iPermission == null) {    //fragment 重生
            return true;
        }
        return false;
    }

    //处理6.0以上的动态权限申请
    @SuppressLint("HandlerLeak")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void sysPermissionGuard() {
        // An id that PermissionGuard does not know ends at once with -8, before any system
        // request.
        if (permission == null) {
            callBackResult(-8);
            return;
        }
        //500ms 延迟用来判断系统权限弹窗拉起
        delyHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                shown = 1;
            }
        };
        // If no result arrives within 500 ms, the message sets shown to 1; a result that comes
        // sooner cancels it.
        delyHandler.sendEmptyMessageDelayed(0, 500);
        // Request code 1001 is fixed; the result comes back to this fragment's
        // onRequestPermissionsResult.
        iPermission.requestPermission(this, permission.getAndroidPermissions(), 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isReCreate()) {
            return;
        }
        // A gone host activity is reported as -17 without looking at the grant results.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            callBackResult(-17);
            return;
        }
        // Stops the 500 ms timer so a late message cannot change shown after the result.
        if (delyHandler != null) {
            delyHandler.removeCallbacksAndMessages(null);
        }
        iPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // A grant leads to dispatchGrant with 2 and then a report of 2; any other outcome reports
        // -10.
        boolean isGrant = PermissionUtils.checkResults(getActivity(), permissions, grantResults, permissionGuard);
        if (isGrant) {
            permissionGuard.dispatchGrant(permissionId, 2);
            callBackResult(2);
        } else {
            callBackResult(-10);
        }
    }

    private void callBackResult(int grantResult) {
        // Set before reporting so the onDestroy caused by removeFragment does not send -17 as
        // well.
        normalEnd = true;
        iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback, grantResult, shown);
        removeFragment();
    }

    private void removeFragment() {
        Activity activity = getActivity();
        // With no activity there is no FragmentManager to remove through, so the fragment stays
        // attached.
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Covers an end without a result, such as the activity being destroyed while the dialog is
        // open; a recreated instance has null fields and skips this.
        if (!normalEnd && mCallback != null && iPermission != null) {
            iPermission.dialogCallback(getActivity(), businessId, permissionId, mCallback, -17, shown);
        }
        // Drops pending messages so the handler does not outlive the fragment.
        if (delyHandler != null) {
            delyHandler.removeCallbacksAndMessages(null);
            delyHandler = null;
        }
        super.onDestroy();
    }

}
