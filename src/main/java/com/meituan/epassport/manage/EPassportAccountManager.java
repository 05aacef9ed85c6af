/*
 * Static entry points that open the account-management screens. Most methods build an explicit
 * Intent for one activity, pass optional launch flags through createIntent and tip texts through
 * ManagerConstants extra keys, then start it from the given Context. init must run first so
 * ManagerHelper holds the IManagerInterface built by ManagerInterfaceFactory, which lets base code
 * reach screens in this module. Forgot-password tries a remote-config switch and a router URI
 * before falling back to the local activity. bindPhone fetches the current account over the
 * network before choosing the extras for its page.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.horn.EpassportHornConfig;
import com.meituan.epassport.base.intent.EpassportIntentCenter;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.RegularUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.addaccount.EPassportAddAccountActivity;
import com.meituan.epassport.manage.bindphone.EPassportBindPhoneActivity;
import com.meituan.epassport.manage.customerv2.CustomerFindManagerActivity;
import com.meituan.epassport.manage.device.view.EPassportDeviceLogAcitvity;
import com.meituan.epassport.manage.device.view.EPassportDeviceManageAcitvity;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;
import com.meituan.epassport.manage.modifyaccount.EPassportModifyAccountActivity;
import com.meituan.epassport.manage.modifyname.EPassportModifyNameActivity;
import com.meituan.epassport.manage.modifypassword.EPassportModifyPasswordActivity;
import com.meituan.epassport.manage.network.ManagerApiService;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 帐户管理向外接口类
 */

public class EPassportAccountManager {

    /**
     * Call this before base code asks ManagerHelper for the manager interface; until then
     * ManagerHelper has not been given the instance from ManagerInterfaceFactory.
     */
    public static void init() {
        initManagerInterface();
    }

    private static void initManagerInterface() {
        ManagerHelper.setManagerInterface(ManagerInterfaceFactory.getManagerInterface());
    }

    /**
     * 进入找回密码页面
     *
     * @param context    上下文
     * @param launchType 启动入口
     */
    public static void forgetPassword(@NonNull Context context, int launchType) {
        // launchType is passed unchanged as the "launch_type" extra, so the page can tell which
        // entry opened it; forgetPasswordMRN always sends 1.
        Intent intent = new Intent(context, EPassportFindPasswordActivity.class);
        intent.putExtra("launch_type", launchType);
        // Started for a result with FindPasswordConst.REQUEST_CODE so the calling activity's
        // onActivityResult can recognise this flow; a Context that is not a FragmentActivity
        // starts nothing at all.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, FindPasswordConst.REQUEST_CODE);
        }
    }

    /**
     * 使用MRN改版的找回密码
     */
    public static void forgetPasswordMRN(@NonNull Context context) {
        // When the remote switch is off, or the router returns false because it could not open the
        // URI, the local page opens with launch type 1.
        if (EpassportHornConfig.getSwithcForgetPasswordMRN()) {
            boolean isMRN = EpassportIntentCenter
                    .startActivity(
                            context,
                            Uri.parse("merchant://e.meituan.com/doraemon?miniappid=mc-epassport&mc_component=epassport-forget-password"));

            // 路由跳转失败时,使用老的找回密码
            if (!isMRN) {
                forgetPassword(context, 1);
            }
        } else {
            forgetPassword(context, 1);
        }
    }

    /**
     * 进入绑定手机号页面
     */
    public static Subscription bindPhone(@NonNull final Context context) {
        // Loads the current account with the SDK token on an IO thread and handles the reply on
        // the main thread, since the callbacks start an activity and show toasts; the caller
        // should keep the returned Subscription and unsubscribe when its screen goes away, so the
        // callback does not fire afterwards.
        return ManagerApiService.getInstance()
                .getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(epassportApiBeanResponse -> {
                    // A login phone that passes isMobileSimple means the account already has a
                    // phone, so the page gets its international code, masked number and the
                    // already-bound flag; otherwise it opens with no extras.
                    boolean isBindPhone = RegularUtils.isMobileSimple(epassportApiBeanResponse.getData().getBizAccount().getLoginPhone());
                    Intent intent = new Intent(context, EPassportBindPhoneActivity.class);
                    if (isBindPhone) {
                        intent.putExtra("inter_code", epassportApiBeanResponse.getData().getBizAccount().getLoginPhoneInterCode());
                        intent.putExtra("phone_num", epassportApiBeanResponse.getData().getBizAccount().getMaskMobile());
                        intent.putExtra("current_account_already_binded", true);
                    }
                    context.startActivity(intent);
                }, throwable -> {
                    // Only a ServerException shows its message, as a toast on the application
                    // context; any other error ends the stream with no feedback to the user.
                    if (throwable instanceof ServerException) {
                        ToastUtil.show(context.getApplicationContext(), ((ServerException) throwable).message);
                    }
                });
    }

    /**
     * 进入添加账号页面
     */
    public static void addAccount(@NonNull Context context) {
        context.startActivity(new Intent(context, EPassportAddAccountActivity.class));
    }

    /**
     * 进入修改密码页面
     */
    public static void startModifyPasswordActivity(@NonNull Context context) {
        // -1 is the no-flags marker of createIntent, so the activity keeps its default launch
        // flags.
        startModifyPasswordActivity(context, -1);
    }

    /**
     * 进入修改密码页面
     */
    public static void startModifyPasswordActivity(@NonNull Context context, int flag) {
        // Both tips are put as null extras, so the page receives null for either key.
        startModifyPasswordActivity(context, flag, null, null);
    }

    /**
     * 进入修改密码页面
     */
    public static void startModifyPasswordActivity(@NonNull Context context, int flag, String tips1, String tips2) {
        // Tips go under CHANGE_PW_FIRST_TIPS and CHANGE_PW_SECOND_TIPS; the page must read the
        // same keys.
        Intent intent = createIntent(context, EPassportModifyPasswordActivity.class, flag);
        intent.putExtra(ManagerConstants.CHANGE_PW_FIRST_TIPS, tips1);
        intent.putExtra(ManagerConstants.CHANGE_PW_SECOND_TIPS, tips2);
        context.startActivity(intent);
    }

    /**
     * 进入修改名字页面
     */
    public static void startModifyNameActivity(@NonNull Context context) {
        startModifyNameActivity(context, -1);
    }

    /**
     * 进入修改名字页面
     */
    public static void startModifyNameActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportModifyNameActivity.class, flag));
    }

    /**
     * 进入修改账号页面
     */
    public static void startModifyAccountActivity(@NonNull Context context) {
        startModifyAccountActivity(context, -1);
    }

    /**
     * 进入修改账号页面
     */
    public static void startModifyAccountActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportModifyAccountActivity.class, flag));
    }

    /**
     * 进入安全记录页面
     */
    public static void startEPassportDeviceLogAcitvity(@NonNull Context context) {
        // The empty string is still put as the DEVICE_LOG_TIPS extra rather than leaving the key
        // out.
        startEPassportDeviceLogAcitvity(context, "");
    }

    /**
     * 进入安全记录页面
     */
    public static void startEPassportDeviceLogAcitvity(@NonNull Context context, String tips) {
        startEPassportDeviceLogAcitvity(context, -1, tips);
    }

    /**
     * 进入安全记录页面
     */
    public static void startEPassportDeviceLogAcitvity(@NonNull Context context, int flag, String tips) {
        Intent intent = createIntent(context, EPassportDeviceLogAcitvity.class, flag);
        intent.putExtra(ManagerConstants.DEVICE_LOG_TIPS, tips);
        context.startActivity(intent);
    }

    /**
     * 进入设备管理页面
     */
    public static void startEPassportDeviceManageAcitvity(@NonNull Context context) {
        // As with the device log, an empty tip is stored under DEVICE_MANAGE_TIPS.
        startEPassportDeviceManageAcitvity(context, "");
    }

    /**
     * 进入设备管理页面
     */
    public static void startEPassportDeviceManageAcitvity(@NonNull Context context, String tips) {
        startEPassportDeviceManageAcitvity(context, -1, tips);
    }

    /**
     * 进入设备管理页面
     */
    public static void startEPassportDeviceManageAcitvity(@NonNull Context context, int flag, String tips) {
        Intent intent = createIntent(context, EPassportDeviceManageAcitvity.class, flag);
        intent.putExtra(ManagerConstants.DEVICE_MANAGE_TIPS, tips);
        context.startActivity(intent);
    }

    /**
     * 申请换手机认证后进行修改手机号界面
     */
    public static void applyCertificationAndModifyPhone(Context context) {
        Intent intent = new Intent(context, CustomerFindManagerActivity.class);
        context.startActivity(intent);
    }

    private static Intent createIntent(@NonNull Context context, Class<? extends Activity> activityClass, int flag) {
        Intent intent = new Intent(context, activityClass);
        // -1 leaves the flags alone; any other value replaces every flag via setFlags. For
        // example, FLAG_ACTIVITY_NEW_TASK is the flag Android requires when context is not an
        // Activity.
        if (flag != -1) {
            intent.setFlags(flag);
        }
        return intent;
    }
}
