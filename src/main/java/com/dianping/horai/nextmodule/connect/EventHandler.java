/*
 * Turns a failure from the register connection into a user message and shows it on the top
 * activity, as a toast, a fixed dialog, or a special dialog for some server error codes. It also
 * returns the text. Callers on any thread use handleError, which moves the work to the main thread
 * because toasts and dialogs need it. doHandleErrorWithHttpError is the same, except that HTTP
 * failures get their status text.
 */
package com.dianping.horai.nextmodule.connect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.horai.base.base.BaseHoraiActivity;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.nextmodule.connect.exception.ConnectionException;
import com.sankuai.ng.common.network.exception.ApiException;
import com.sankuai.ng.retrofit2.exception.HttpException;

//处理全局错误的单例
public class EventHandler {
    
    private static EventHandler instance;
    
    /**
     * Created lazily with no locking.
     */
    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }
    
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    
    public static void handleError(Throwable throwable) {
        Looper looper = Looper.myLooper();
        if (looper != Looper.getMainLooper()) {
            // Off the main thread, the handling is posted and runs later, with type 1, so a toast.
            mHandler.post(() -> doHandleError(throwable));
        } else {
            doHandleError(throwable);
        }
    }
    
    private static String doHandleError(Throwable throwable) {
        return doHandleError(throwable, 1);
    }
    
    public static String doHandleError(Throwable throwable, int type) {
        CommonUtilsKt.sendNovaCodeLog(EventHandler.class, "收银错误");
        String showErrorMessage = "网络错误，请重试！";
        Activity activity = AppLifeManager.getInstance().getTopActivity();
        // With no activity to show on, nothing is shown; only the code log records it and the
        // default text is returned.
        if (activity == null) {
            CommonUtilsKt.sendNovaCodeLog(EventHandler.class, "doHandleError activity null");
            return showErrorMessage;
        }
        if (throwable instanceof ConnectionException) {
            ConnectionException connectionException = (ConnectionException) throwable;
            int code = connectionException.code;
            CommonUtilsKt.sendNovaCodeLog(EventHandler.class, "收银ApiException", "Code:" + code);
            // Codes 2 and 3 get a generic retry text. Code 1 uses the exception's own message when
            // present, such as the minimum-version text from rxConnect. Any other code keeps the
            // network-error default.
            switch (connectionException.code) {
                case 1:
                    showErrorMessage = "与收银pos版本不一致，请确认版本号！";
                    if (!TextUtils.isEmpty(connectionException.message)) {
                        showErrorMessage = connectionException.message;
                    }
                    break;
                case 2:
                    showErrorMessage = "未知异常，请重试！";
                    break;
                case 3:
                    showErrorMessage = "未知异常，请重试！";
                    break;
                default:
                    break;
            }
            
        }
        else if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            int code = apiException.getErrorCode();
            String msg = apiException.getErrorMsg();
            CommonUtilsKt.sendNovaCodeLog(EventHandler.class, "收银ApiException", "Code:" + code + ",Message:" + msg);
            /** 弹窗 **/
            if (apiException.getErrorCode() == 7008) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage(apiException.getErrorMsg());
                builder.setPositiveButton("退出登录", (dialog, which) -> AppLifeManager.getInstance().logout(activity));
                builder.setNegativeButton("取消", null);
                builder.show();
                return showErrorMessage;
            }
            if (apiException.getErrorCode() == 606) {
                //收银版本过低
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage("当前版本过低，请升级！");
                builder.setPositiveButton("检测升级", (dialog, which) -> {
                    // The cast only succeeds for BaseHoraiActivity pages. For any other page the
                    // exception is caught and the button does nothing.
                    try {
                        ((BaseHoraiActivity) activity).showProgressDialog("检测升级中...");
                    } catch (Exception e) {
                    
                    }
                    
                });
                builder.show();
                return showErrorMessage;
            } else if (apiException.getErrorCode() == 607) {
                //收银版本过高
                showErrorMessage = "版本过高，请降级！";
            } else if (apiException.getErrorCode() == 12002) {
                //点位不足，请购买！
                showErrorMessage = "点位不足，请购买！";
            } else if (apiException.getErrorCode() == 608) {
                //主POS磁盘空间不足
                showErrorMessage = "主POS磁盘空间不足！";
            } else if (apiException.getErrorCode() == 7019) {
                showErrorMessage = "当前设备已与主收银台断开连接";
            } else if (!TextUtils.isEmpty(apiException.getErrorMsg())) {
                showErrorMessage = apiException.getErrorMsg();
            }
        }
        else if (throwable instanceof HttpException) {
            showErrorMessage = "自动连接主收银失败，请确认IP地址！";
        }
        if (type == 1) {
            HoraiToastUtil.showShort(activity, showErrorMessage);
        } else if (type == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("温馨提示");
            builder.setMessage("当前设备已与主收银台断开连接");
            builder.setPositiveButton("退出登录", null);
            builder.setOnDismissListener(dialog -> {
            
            });
            builder.show();
        }
        return showErrorMessage;
    }
    
    /**
     * Like doHandleError, but an HTTP failure gives its status code and message rather than the
     * connect hint. Type 1 shows the text as a toast.
     */
    public static String doHandleErrorWithHttpError(Throwable throwable, int type) {
        if (!(throwable instanceof HttpException)) {
            return doHandleError(throwable, type);
        }
        HttpException httpException = (HttpException) throwable;
        CommonUtilsKt.sendNovaCodeLog(EventHandler.class, "收银HttpException", "Code:" + httpException.code());
        // Example: code 502 with an empty message gives the bracketed default with 502 in it;
        // message "Bad Gateway" gives "Bad Gateway(502)".
        String showErrorMessage = "网络错误(" + httpException.code() + ")，请重试！";
        if (!TextUtils.isEmpty(httpException.message())) {
            showErrorMessage = httpException.message() + "(" + httpException.code() + ")";
        }
        Activity activity = AppLifeManager.getInstance().getTopActivity();
        // Unlike doHandleError, a missing activity does not stop the text from being built and
        // returned.
        if (type == 1 && activity != null) {
            HoraiToastUtil.showShort(activity, showErrorMessage);
        }
        return showErrorMessage;
    }

    private EventHandler() {
    
    }
    
    public void init() {
    
    }
}
