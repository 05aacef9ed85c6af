/*
 * Formats login, SMS and general diagnostic events into text and hands each one to a single
 * ILogPrinter. Debug builds use the logcat printer and other builds use the Logan printer. Failure
 * methods add the throwable's class and message. For a ServerException they also add the server
 * error message. error() instead appends the full stack trace for any other throwable.
 */
package com.meituan.epassport.base.utils;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    /**
     * Login type codes. Any value other than LOGIN_BY_ACCOUNT is logged as mobile.
     */
    public static final int LOGIN_BY_ACCOUNT = 1;
    public static final int LOGIN_BY_MOBILE = 2;

    private static ILogPrinter logPrinter;
    static {
        // Chosen once when the class loads, so a later change to the debug flag does not switch
        // printers.
        if (EPassportSdkManager.isDebug()) {
            logPrinter = new LogPrinter();
        } else {
            logPrinter = new LoganPrinter();
        }
    }

    /**
     * 开始登录
     */
    public static void loginStart(int type) {
        logPrinter.print("epassport start login, type:" + (type == LOGIN_BY_ACCOUNT ? "account" : "mobile"));
    }

    /**
     * 登录成功
     */
    public static void loginSuccess(int type) {
        logPrinter.print("epassport login success, type:" + (type == LOGIN_BY_ACCOUNT ? "account" : "mobile"));
    }

    /**
     * 登录失败
     */
    public static void loginFailed(int type, Throwable reason) {
        StringBuilder builder = new StringBuilder();
        builder.append("epassport login failed, type:").append(type == LOGIN_BY_ACCOUNT ? "account" : "mobile").append("\n");
        // A null reason logs only the type line.
        if (reason != null) {
            builder.append("class:").append(reason.getClass().getName()).append("\n");
            builder.append("message:").append(reason.getMessage()).append("\n");
            if (reason instanceof ServerException) {
                builder.append("errorMsg:").append(((ServerException) reason).getErrorMsg()).append("\n");
            }
        }
        logPrinter.print(builder.toString());
    }

    /**
     * 发送短信成功
     */
    public static void sendSmsSuccess() {
        logPrinter.print("epassport send sms success");
    }


    /**
     * 发送短信失败
     */
    public static void sendSmsFailed(Throwable reason) {
        StringBuilder builder = new StringBuilder();
        builder.append("epassport send sms failed\n");
        if (reason != null) {
            builder.append("class:").append(reason.getClass().getName()).append("\n");
            // Unlike loginFailed, no newline follows the message, so any errorMsg text continues
            // on the same line.
            builder.append("message:").append(reason.getMessage());
            if (reason instanceof ServerException) {
                builder.append("errorMsg:").append(((ServerException) reason).getErrorMsg());
            }
        }
        logPrinter.print(builder.toString());
    }

    public static void message(String from, String message) {
        logPrinter.print(from + ":" + message);
    }

    public static void error(String from, Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        builder.append(from).append(":\n");
        if (throwable != null) {
            builder.append("class:").append(throwable.getClass().getName()).append("\n");
            builder.append("message:").append(throwable.getMessage());
            // A ServerException logs its server message instead of a stack trace. Any other
            // throwable has printStackTrace captured into a string and appended.
            if (throwable instanceof ServerException) {
                builder.append("errorMsg:").append(((ServerException) throwable).getErrorMsg());
            } else {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                builder.append(sw.toString());
            }
        }
        logPrinter.print(builder.toString());
    }
}
