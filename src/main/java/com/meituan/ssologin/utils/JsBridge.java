/*
 * Turns app-scheme URLs loaded by pages in CommonWebViewActivity into native actions.
 * handleMessageFromJs matches the text before '?' against fixed route paths and reads query
 * parameters from the full URL. Some routes finish the activity with a result. Others start
 * LoginBiz requests whose subscriptions go into a shared CompositeDisposable that destroy()
 * clears. Replies reach the page through invokeJs, which calls the JavaScript function named by
 * the URL's cb parameter with a JSON string built by getJsCallBackParam or getYodaCallBackParam.
 */
package com.meituan.ssologin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.ssologin.biz.impl.LoginBiz;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.request.CheckTodoRequest;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.entity.response.YodaCodeResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.view.activity.CommonWebViewActivity;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.activity.VerifyAccountAndPhoneActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    public static String HOST_URL = "www.sso.example";
    public static final String SCHEMEURL = "mtsso";
    public static String SEPARATOR = "://";
    /**
     * Each route is scheme + "://" + host + File.separator + path; File.separator is "/" on
     * Android, so YODA_VERIFY ends in "/verify/yoda".
     */
    public static String URL_PATH = SCHEMEURL + SEPARATOR
            + HOST_URL + File.separator;
    public static final String CLOSEURL = URL_PATH + "close";
    public static final String YODA_VERIFY = URL_PATH + "verify/yoda";
    public static final String ASSOCIATE_ASSIST = URL_PATH + "associate/assist";
    public static final String CHECK_TODO = URL_PATH + "check/todo";
    public static final String PASSPORT_LOGIN = URL_PATH + "passport/login";
    protected CompositeDisposable mDisposables;
    /**
     * Name of the query parameter that carries the page's JavaScript callback function name.
     */
    private final String KEY_MEHTOD = "cb";
    private WebView mWebView;
    private CommonWebViewActivity mActivity;

    public JsBridge(CommonWebViewActivity activity, WebView webview) {
        this.mActivity = activity;
        this.mWebView = webview;
        mDisposables = new CompositeDisposable();
    }

    /**
     * Returns true when url matches one of the handled routes, and false for any other URL or when
     * a Throwable escapes, so the caller can load unmatched URLs normally.
     */
    public boolean handleMessageFromJs(final String url) {
        try {
            // Matching is exact on the text before the first '?', so a path with a trailing slash
            // or different letter case is not handled.
            String baseUrl = url.split("\\?")[0];
            final Uri uri = Uri.parse(url);
            if (YODA_VERIFY.equals(baseUrl)) {
                String account = uri.getQueryParameter("account");
                LoginBiz biz = new LoginBiz();
                // The account comes straight from the query and is null if absent; the reply
                // arrives asynchronously, after this method has already returned true.
                biz.getYodaCode(account, Utils.getRiskRuleLoginContext(mActivity)).compose(RxHelper.<YodaCodeResponse>singleModeThread(mActivity))
                        .subscribe(new KNetObserver<YodaCodeResponse>() {
                            @Override
                            public void onStart(Disposable d) {
                                // Storing the subscription lets destroy() cancel the request if
                                // the activity goes away before the reply.
                                mDisposables.add(d);

                            }

                            @Override
                            public void onResult(YodaCodeResponse response) {
                                // Only code 200 starts verification, using the request code from
                                // the response data; any other code sends rescode -1 and the
                                // server's msg to the page.
                                if (response.getCode() == 200) {
                                    try {
                                        YodaConfirm yodaConfirm = YodaConfirm.getInstance(mActivity, new YodaResponseListener() {

                                            @Override
                                            public void onYodaResponse(String requestCode, String responseCode) {
                                                JSONObject callbackParamsObj = new JSONObject();
                                                try {
                                                    callbackParamsObj.put("requestCode", requestCode);
                                                    callbackParamsObj.put("responseCode", responseCode);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Success payload, e.g.
                                                // {"requestCode":"a","responseCode":"b","rescode":1};
                                                // no msg key is added on this path.
                                                invokeJs(getFunctionName(url), getJsCallBackParam(1, callbackParamsObj));
                                                Log.i("JsBridge", "onYodaResponse:" + requestCode + "-" + responseCode);
                                                Utils.logi("JsBridge", "onYodaResponse:" + requestCode + "-" + responseCode);
                                            }

                                            @Override
                                            public void onCancel(String requestCode) {
                                                invokeJs(getFunctionName(url), getYodaCallBackParam(-1, "已取消", null));
                                                Log.i("JsBridge", "onCancel:" + requestCode);
                                                Utils.logi("JsBridge", "onCancel:" + requestCode);
                                            }

                                            @Override
                                            public void onError(String requestCode, Error error) {
                                                invokeJs(getFunctionName(url), getYodaCallBackParam(-1, error.message, null));

                                                Log.i("JsBridge", "onError:" + requestCode + "---" + error.message);
                                                Utils.logi("JsBridge", "onError:" + requestCode + "---" + error.message);
                                            }
                                        });
                                        yodaConfirm.startConfirm(response.getData().getRequestCode());
                                    } catch (Exception e) {

                                    }

                                } else {
                                    invokeJs(getFunctionName(url), getYodaCallBackParam(-1, response.getMsg(), null));
                                    Log.d("JsBridge", "getYodaCode code=" + response.getCode());
                                    Utils.logi("JsBridge", "getYodaCode code=" + response.getCode());
                                }

                            }

                            @Override
                            public void onFailure(String msg) {
                                // A network failure sends rescode -1 with a fixed message.
                                invokeJs(getFunctionName(url), getYodaCallBackParam(-1, "网络异常", null));
                            }
                        });
                return true;
            } else if (ASSOCIATE_ASSIST.equals(baseUrl)) {
                try {
                    String status = uri.getQueryParameter("status");
                    String msg = uri.getQueryParameter("msg");
                    if ("1".equals(status)) {
                        // Status 1 with no assist info finishes with RESULT_OK and the status
                        // extra; with assist info, startAsistLogin is called and control falls
                        // through to the RESULT_CANCELED finish below.
                        if (mActivity.getAsistInfo() == null) {
                            Intent intent = new Intent();
                            intent.putExtra("status", status);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                            return true;
                        } else {
                            mActivity.startAsistLogin();
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached for any status other than 1, after startAsistLogin and after an
                // exception, so every path through this route closes the activity.
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
                return true;
            } else if (PASSPORT_LOGIN.equals(baseUrl)) {
                try {
                    String status = uri.getQueryParameter("status");
                    String msg = uri.getQueryParameter("msg");
                    String token = uri.getQueryParameter("token");
                    // Only status 1 returns RESULT_OK with the token extra, which is null if the
                    // query lacks it; every other outcome falls through to RESULT_CANCELED.
                    if ("1".equals(status)) {
                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                        return true;
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
                return true;
            } else if (CHECK_TODO.equals(baseUrl)) {
                try {
                    String status = uri.getQueryParameter("status");
                    Utils.logi("JsBridge", "CHECK_TODO status=" + status);
                    String msg = uri.getQueryParameter("msg");
                    String lt = uri.getQueryParameter("lt");
                    String st = uri.getQueryParameter("st");

                    // Status 1 exchanges lt and st for login data; unlike the routes above, this
                    // route never finishes the activity.
                    if ("1".equals(status)) {
                        CheckTodoRequest request = new CheckTodoRequest(lt, st, Utils.getRiskRuleLoginContext(mActivity));
                        LoginBiz loginBiz = new LoginBiz();
                        loginBiz.checkTodoLogin(request).compose(RxHelper.<LoginResponse>singleModeThread(mActivity)).subscribe(new KNetObserver<LoginResponse>() {
                            @Override
                            public void onStart(Disposable d) {
                                mDisposables.add(d);
                            }

                            @Override
                            public void onResult(LoginResponse response) {
                                try {
                                    Utils.logi("JsBridge", "checkTodoLogin code=" + response.getCode());
                                    if (response.getCode() == 200) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("ssoid", response.getData().getSsoid());
                                        jsonObject.put("tgc", response.getData().getTgc());
                                        jsonObject.put("tgcCookieExpireTime", response.getData().getTgcCookieExpireTime());
                                        jsonObject.put("tgcCookieName", response.getData().getTgcCookieName());
                                        jsonObject.put("account", response.getData().getAccount());
                                        // The JSON of ssoid, tgc, cookie fields and account goes
                                        // to whichever login screen matches the current global
                                        // pattern; with any other pattern nothing opens and no
                                        // toast shows, because the method returns here.
                                        if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                                            JTLoginActivity.startLogin(mActivity, jsonObject.toString());
                                        } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                                            VerifyAccountAndPhoneActivity.startSmsLogin2(mActivity, jsonObject.toString());
                                        }
                                        return;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached for any non-200 code, or when building the JSON throws.
                                Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String msg) {
                                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        // A status other than 1 shows msg if present and reopens the login screen
                        // for the current pattern with an empty payload.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                        }
                        if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                            JTLoginActivity.startLogin(mActivity, "");
                        } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                            VerifyAccountAndPhoneActivity.startSmsLogin2(mActivity, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        if (mDisposables != null) {
            // clear() disposes every pending request but leaves the container usable, so requests
            // made later are still tracked.
            mDisposables.clear();
        }
    }

    protected String getFunctionName(String url) {
        try {

            Uri uri = Uri.parse(url);
            // Returns null when cb is absent; invokeJs then drops the call because the name is
            // empty.
            return uri.getQueryParameter(KEY_MEHTOD);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * rescode:1:成功,-1:失败或已取消
     */
    private String getYodaCallBackParam(int rescode, String msg, JSONObject resultObj) {
        JSONObject paramsObj = null;
        try {
            // resultObj is filled in place and returned as text; putOpt skips a null msg, so (-1,
            // null, null) yields {"rescode":-1}. If a put fails, the fixed text {"rescode":-1} is
            // returned even when rescode was 1.
            if (resultObj == null) {
                resultObj = new JSONObject();
            }
            paramsObj = resultObj;
            paramsObj.putOpt("rescode", rescode);
            paramsObj.putOpt("msg", msg);
            return paramsObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return String.format("{\"rescode\":%d}", -1);
        }
    }

    private String getJsCallBackParam(int rescode, JSONObject resultObj) {
        JSONObject paramsObj = null;
        try {
            // Same as getYodaCallBackParam without msg: rescode is added to resultObj, or to a new
            // empty object when it is null.
            if (resultObj == null) {
                resultObj = new JSONObject();
            }
            paramsObj = resultObj;
            paramsObj.putOpt("rescode", rescode);
            return paramsObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return String.format("{\"rescode\":%d}", -1);
        }
    }

    /**
     * 调用js
     */
    public void invokeJs(String jsFunctionName, final String param) {

        Log.d("JsBridge", "++++++" + param);
        // 转义反斜杠和单引号，避免参数跳出js字符串
        String escapedParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
        // added before a quote would itself be doubled and the quote would end the string. For
        // example {"msg":"a'b"} becomes {"msg":"a\'b"} and the page receives the original JSON,
        // while a null param becomes the text null inside the quotes.
        final String content = "javascript:" + jsFunctionName + "(" + "'" + escapedParam + "'" + ")";
        // The name must be an identifier or dotted identifier path: window.cb_1 passes, but cb()
        // or an empty name is rejected. Nothing is sent once the activity is finishing.
        if (mActivity.isFinishing() || TextUtils.isEmpty(jsFunctionName)
                || !jsFunctionName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*"))
            return;
        // post queues loadUrl on the WebView's thread, so callers such as the Rx callbacks above
        // can use invokeJs from any thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl(content);
                } catch (Exception e) {
                    Log.d("JsBridge", "invokeJs error message:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


}
