/*
 * Shows one web page in a WebView for login flows, opened by one of several static helpers that
 * put the URL and an optional title, account and avatar into the Intent. onCreate reads those
 * extras, wires the toolbar buttons and the WebView clients, and the page is loaded only once the
 * activity is attached to a window. A deep link whose query has type=assist creates a
 * CommonWebPresenter and asks it to check the account. The presenter's callbacks then load a new
 * URL, pass login data to another activity, open a follow-up page or finish. JsBridge sees each
 * URL the page navigates to and can claim it as a message from JavaScript.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.CommonWebPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.JsBridge;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ICommonWebView;

import org.json.JSONObject;

public class CommonWebViewActivity extends BaseActivity implements ICommonWebView {

    public static final String LINK_URL = "link_url";
    public static final String TITLE = "title";
    public static final String AVATAR = "avatar";
    public static final String ACCOUNT = "account";
    /**
     * These request codes are what startAssist and startPassportLogin pass to
     * startActivityForResult, so the caller's onActivityResult can tell which of the two flows
     * returned.
     */
    public static final int ASSIST_REQUESET_CODE = 101;
    public static final int PASSPORT_LOGIN_REQUESET_CODE = 102;

    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;
    private View mBackBtn;
    private TextView mTitle;
    private View mErrorLayout;
    private String mUrl;//链接
    private String mTitleContent;//标题
    private String mAvatar;//头像
    private String mAccount;//账户
    private ProgressBar progressBar;
    private View mCloseBtn;
    private DialogManager mDialogManager;
    private JsBridge mJsBridge;
    /**
     * Set only in onCreate for an assist deep link and null otherwise, which is why getAsistInfo
     * and startAsistLogin check it before use.
     */
    CommonWebPresenter mCommonWebPresenter;

    public static void startWebview(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        intent.putExtra(TITLE, title);
        activity.startActivity(intent);
    }

    public static void startWebview(Activity activity, String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Started for a result under the caller's own request code; no title is passed, so the toolbar
     * shows the layout's text until the page reports a title.
     */
    public static void start(Activity activity, String url, int requestCode, String account, String avatar) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(AVATAR, avatar);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAssist(Activity activity, String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        activity.startActivityForResult(intent, ASSIST_REQUESET_CODE);
    }

    public static void startPassportLogin(Activity activity, String url) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        activity.startActivityForResult(intent, PASSPORT_LOGIN_REQUESET_CODE);
    }

    /**
     * The path is appended directly to the web host, so it must already carry any separator the
     * host string lacks.
     */
    public static void startCheckTodoWeb(Activity activity, String path) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(LINK_URL, HostFactory.getHosts().getWebHost() + path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Each extra is null when the launching helper did not set it; a null or empty title
        // leaves the layout's default text in place.
        mUrl = getIntent().getStringExtra(LINK_URL);
        mTitleContent = getIntent().getStringExtra(TITLE);
        mAccount = getIntent().getStringExtra(ACCOUNT);
        mAvatar = getIntent().getStringExtra(AVATAR);
        mDialogManager = new DialogManager(this);

        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mWebView = findViewById(R.id.mWebView);
        mBackBtn = findViewById(R.id.mBackBtn);
        mCloseBtn = findViewById(R.id.close_btn);
        mTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(mTitleContent)) {
            mTitle.setText(mTitleContent);
        }
        mErrorLayout = findViewById(R.id.mErrorLayout);
        progressBar = findViewById(R.id.progress_bar);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The spinner serves as a loading indicator only; disabling the layout turns off the pull
        // gesture, so the OnRefreshListener set in initWebView is not reached by swiping.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setEnabled(false);

        initWebView();
        // Built after initWebView and before any load, because loading starts in
        // onAttachedToWindow and shouldOverrideUrlLoading calls into this bridge for every
        // navigation.
        mJsBridge = new JsBridge(this, mWebView);

        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // Only type=assist starts the presenter flow, and the account from the query replaces
            // any ACCOUNT extra read above.
            if (uri!= null && "assist".equals(uri.getQueryParameter("type"))){
                mAccount = uri.getQueryParameter("account");
                mCommonWebPresenter = new CommonWebPresenter(this);
                mCommonWebPresenter.checkAssisted(mAccount);
            }
        }
    }

    private void initWebView() {

        mRefreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                mWebView.reload();
            }
        });

        // On Android N and above the long press is consumed, so the WebView's default long-press
        // handling does not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);//显示网络图片
        // Passing true also removes disk cache files, so each opening fetches the page fresh.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not pull in HTTP subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        WebSettings settings = mWebView.getSettings();
        // With multiple windows and automatic window opening on, a window.open from the page
        // reaches onCreateWindow below instead of replacing the current page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.requestFocusFromTouch();

        mWebView.setWebViewClient(new WebViewClient() {

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The close button appears only when there is history to go back through; with none,
            // the back button already finishes the activity.
            @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mCloseBtn.setVisibility(View.VISIBLE);
                    } else {
                        mCloseBtn.setVisibility(View.GONE);
                    }
                }
            }

            // Mail and phone links go to Utils helpers and are not loaded. Other URLs go to
            // JsBridge first, and those it does not claim fall to the default, which returns false
            // so the WebView loads them itself.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("mailto:support@helpdesk.example")) {
                    Utils.sendMail(CommonWebViewActivity.this);
                    return true;
                }else if (url.contains("tel:000-00000000")){
                    Utils.tel(CommonWebViewActivity.this);
                    return true;
                }

                boolean handleByJs = mJsBridge.handleMessageFromJs(url);
                if (!handleByJs) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return handleByJs;
                }

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Utils.logi(this, "加载出错");
                if (request != null && request.getUrl() != null) {
                    // A failed subresource does not replace the page; the error layout appears
                    // only when the failed request's URL equals the WebView's current URL.
                    if (TextUtils.equals(request.getUrl().toString(), mWebView.getUrl())) {
                        showErrorPage();
                    }
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // On Android M and above a timeout shows the error page whichever request
                    // failed.
                    if (null != error && error.getErrorCode() == ERROR_TIMEOUT) {
                        showErrorPage();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // No dialog is built while the activity is finishing, since its window may already
                // be going away.
                if (!isFinishing()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonWebViewActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setMessage("安全警告");
                    builder.setTitle("该网站的安全证书有问题。");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.show();
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    mTitle.setText(title);
                }
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a later navigation
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView is never shown. It catches the first URL the new window tries
                // to load, opens it in a new CommonWebViewActivity through startAssist, and
                // returning true stops the child from loading it.
                WebView childView = new WebView(CommonWebViewActivity.this);
                childView.setWebViewClient(new WebViewClient() {
                    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        startAssist(CommonWebViewActivity.this, url);
                        return true;
                    }
                });

                // The page's window request completes only after the child is placed in the
                // transport carried by resultMsg and the message is sent.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        // Tapping the error layout undoes showErrorPage and reloads the current URL.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.reload();
            }
        });
    }

    /**
     * Cookies are written only when an avatar or account is present. native_sso_context holds the
     * Gson JSON of the risk-rule login context, and native_sso_params holds a JSON object with
     * whichever of avatar and account is non-empty. The cookies are flushed on Lollipop and above
     * and synced with CookieSyncManager below. Any failure is printed and ignored.
     */
    private void writeCookie(String url) {
        try {
            if (!TextUtils.isEmpty(mAvatar) || !TextUtils.isEmpty(mAccount)) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                JSONObject json = new JSONObject();
                if (!TextUtils.isEmpty(mAvatar)) {
                    json.put("avatar", mAvatar);
                }
                if (!TextUtils.isEmpty(mAccount)) {
                    json.put("account", mAccount);
                }
                cookieManager.setCookie(url, "native_sso_context={\"context\":" + new Gson().toJson(Utils.getRiskRuleLoginContext(this)) + "};");
                cookieManager.setCookie(url, "native_sso_params=" + json.toString() + ";");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading waits until the view is attached, and nothing is loaded when LINK_URL was empty
        // or missing.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The hardware back key behaves like the toolbar back button and is always consumed.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showErrorPage() {
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialogManager.dismiss();
        mWebView.destroy();
        mJsBridge.destroy();
    }

    @Override
    public void showProgress() {
        // No progress dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            mDialogManager.showProgressDialog(getString(R.string.pls_wait));
        }
    }

    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
    }

    @Override
    public void getAssistCode(String url) {
        Utils.logi("CommonWebViewActivity", "getAssistCode=" + url);
        // An empty URL from the presenter is ignored and the current page stays.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null unless the activity was opened by an assist deep link.
     */
    public AssociateAssistedRequestCodeResponseVO getAsistInfo() {
        if (mCommonWebPresenter == null) {
            return null;
        } else {
            return mCommonWebPresenter.getAsistInfo();
        }
    }

    @Override
    public void onAssistError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        Utils.hideKeyBoard(this);
        try {
            JSONObject json = new JSONObject();
            // Every field comes from loginResponse.getData(). Any exception while building the
            // JSON, a null data object included, is printed, and no next screen is opened.
            json.put("ssoid", loginResponse.getData().getSsoid());
            json.put("tgc", loginResponse.getData().getTgc());
            json.put("tgcCookieExpireTime", loginResponse.getData().getTgcCookieExpireTime());
            json.put("tgcCookieName", loginResponse.getData().getTgcCookieName());
            json.put("account", loginResponse.getData().getAccount());
            json.put("firstLoginType", loginResponse.getData().getFirstLoginType());
            // Only these two login patterns start a next screen; under any other pattern this
            // activity stays where it is.
            if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()) {
                JTLoginActivity.startLogin(this, json.toString());
            } else if (GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()) {
                VerifyAccountAndPhoneActivity.startSmsLogin2(this, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCheckTodoLoginResult(String responseJson) {

    }

    @Override
    public void onNeedCheckTodo(String path) {
        // Opens the follow-up page at the web host plus path and closes this activity, so back
        // does not return here.
        startCheckTodoWeb(this, path);
        finish();
    }

    public void startAsistLogin() {
        // Without a presenter (no assist deep link) there is nothing to log in with, so the
        // activity just closes.
        if (mCommonWebPresenter == null) {
            finish();
            return;
        }
        // Logs in with the account from the deep link together with the device's risk-rule login
        // context.
        mCommonWebPresenter.loginAssisted(mAccount, Utils.getRiskRuleLoginContext(this));
    }

    @Override
    public void needDegraded() {

    }
}
