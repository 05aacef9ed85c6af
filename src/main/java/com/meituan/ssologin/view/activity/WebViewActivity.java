/*
 * Hosts a single sign-on login web page in a WebView and hands the login result back to the caller
 * through the activity result. start packs the URL, account and avatar into the intent, and
 * onCreate reads them back. initWebView configures the settings, the JavaScript bridge and the
 * clients, and the page itself loads only in onAttachedToWindow. Each page start records its URL
 * in mPageUrl and writes cookies carrying the account, avatar and a risk-rule context. The page
 * reports back through JsToNative, where loginSuccess checks the current page's host, stores the
 * ticket cookie and finishes with RESULT_OK.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview的activity
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Intent extra keys shared by start and onCreate; the account and avatar end up in the
     * native_sso_params cookie written on each page start.
     */
    public static final String LINK_URL = "link_url";
    public static final String ACCOUNT = "account";
    public static final String AVATAR = "avatar";
    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;
    /**
     * The starting page: it is loaded once the window is attached, and its host is the only one
     * loginSuccess accepts.
     */
    private String mUrl;
    private View mBackBtn;
    private DialogManager mDialogManager;
    private String mAccount;
    private String mAvatar;
    private View mErrorLayout;
    // The page now shown; loginSuccess is honoured only while it is on the host of mUrl
    private volatile String mPageUrl;

    /**
     * Launches for a result, so the caller handles requestCode in onActivityResult; a successful
     * login comes back as RESULT_OK with a JSON string under login_result.
     */
    public static void start(Activity context, String url, int requestCode, String account, String avatar) {
        Intent in = new Intent(context, WebViewActivity.class);
        in.putExtra(LINK_URL, url);
        in.putExtra(ACCOUNT, account);
        in.putExtra(AVATAR, avatar);
        context.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mUrl = getIntent().getStringExtra(LINK_URL);
        mAccount = getIntent().getStringExtra(ACCOUNT);
        mAvatar = getIntent().getStringExtra(AVATAR);

        mDialogManager = new DialogManager(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        mWebView = (WebView) findViewById(R.id.mWebView);
        mBackBtn = findViewById(R.id.mBackBtn);
        mErrorLayout = findViewById(R.id.mErrorLayout);
        // The toolbar back button steps back through the WebView history and closes the screen
        // only when no history is left, the same rule as the hardware back key in onKeyDown.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The spinner starts before any load and is turned off by onProgressChanged when progress
        // reaches 100.
        mRefreshLayout.setRefreshing(true);
        initWebView();
    }

    /**
     * Runs from onCreate, before onAttachedToWindow loads mUrl, so the first page already loads
     * with JavaScript, the bridge and the cookie-writing clients in place.
     */
    private void initWebView() {
        mRefreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        // From API 24 on, long presses are consumed by returning true, so the WebView's own
        // long-press handling does not run.
        if (Build.VERSION.SDK_INT >= 24) {
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        // Passing true also drops cached disk files, so the login page is fetched fresh rather
        // than from an earlier session's cache.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // Android 5.0 中默认禁止了https和http混用，需要以下设置
        if (Build.VERSION.SDK_INT >= 21) {
            // compatibility mode
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true); //设置载入页面的缓存
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.requestFocusFromTouch();

        // Exposed to page scripts as window.JsToNative; WebView calls its methods on a background
        // thread rather than the main thread, which is why mPageUrl is volatile.
        mWebView.addJavascriptInterface(new JsToNative(), "JsToNative");
        // Above API 21 the client uses the WebResourceRequest callbacks; at 21 and below it uses
        // the string-URL overloads. Both record the page URL, write cookies and route mail and
        // phone links to native handlers.
        if (Build.VERSION.SDK_INT > 21) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Stored first so that loginSuccess compares against the page that is now
                    // loading.
                    mPageUrl = url;
                    // 跳转链接的时候，写入cookie
                    writeCookie(url);
                    // On devices reporting any of these three brand spellings, mail and phone
                    // links are also caught here at page start, in addition to
                    // shouldOverrideUrlLoading.
                    String brand = Utils.getDeviceBrand();
                    if ("Meizu".equals(brand) || "meizu".equals(brand) || "MeiZu".equals(brand)) {
                        if (url.contains("mailto:support@mail.example")) {//点击了问题反馈
                            Utils.sendMail(WebViewActivity.this);
                        } else if (url.contains("tel:555-0100")) {//点击了客服电话
                            Utils.tel(WebViewActivity.this);
                        }
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (request == null || request.getUrl() == null) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        if (request.getUrl().toString().contains("mailto:support@mail.example")) {//点击了问题反馈
                            Utils.sendMail(WebViewActivity.this);
                        } else if (request.getUrl().toString().contains("tel:555-0100")) {//点击了客服电话
                            Utils.tel(WebViewActivity.this);
                        } else {
                            view.loadUrl(request.getUrl().toString());
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Utils.logi(this, "加载出错");
                    if (request != null) {
                        if (request.getUrl() != null && request.getUrl().toString().equals(mWebView.getUrl())) {
                            showErrorPage();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (error != null && error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                            showErrorPage();
                        }
                    }
                }
            });
        } else {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    mPageUrl = url;
                    if (!TextUtils.isEmpty(url)) {// 跳转链接的时候，写入cookie
                        writeCookie(url);
                    }
                    String brand = Utils.getDeviceBrand();
                    if ("Meizu".equals(brand) || "meizu".equals(brand) || "MeiZu".equals(brand)) {
                        if (url.contains("mailto:support@mail.example")) {//点击了问题反馈
                            Utils.sendMail(WebViewActivity.this);
                        } else if (url.contains("tel:555-0100")) {//点击了客服电话
                            Utils.tel(WebViewActivity.this);
                        }
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.toString().contains("mailto:support@mail.example")) {//点击了问题反馈
                        Utils.sendMail(WebViewActivity.this);
                    } else if (url.contains("tel:555-0100")) {//点击了客服电话
                        Utils.tel(WebViewActivity.this);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Utils.logi(this, "加载出错");
                    // A failure of the current URL, or any timeout, switches to the error layout.
                    if (TextUtils.equals(failingUrl, mWebView.getUrl()) || errorCode == WebViewClient.ERROR_TIMEOUT) {
                        showErrorPage();
                    }
                }
            });
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Utils.logi(this, "加载进度" + newProgress);
                // At 100 the load is complete, which ends both the initial spinner and any
                // pull-to-refresh.
                if (newProgress == 100) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Tapping the error layout hides it, shows the WebView again and reloads; if the reload
        // fails, the error callback shows the layout once more.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.reload();
            }
        });
    }

    /**
     * 写入cookie
     */
    private void writeCookie(String url) {
        // Called at each page start with that page's URL, so the cookies are set for whatever
        // domain is loading. It writes native_sso_context with the risk-rule context serialized by
        // Gson, then native_sso_params with account and avatar, leaving out either one that is
        // empty; with both empty the value is {}. Any failure is only printed, so page loading
        // goes on.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(mAvatar)) {
                json.put("avatar", mAvatar);
            }
            if (!TextUtils.isEmpty(mAccount)) {
                json.put("account", mAccount);
            }
            //向cookie中添加风控规则所用的系统参数
            String cookieValue = "native_sso_context={\"context\":" + new Gson().toJson(Utils.getRiskRuleLoginContext(this)) + "};";
            cookieManager.setCookie(url, cookieValue);
            /**
             * 新增native携带信息到H5的信息
             */
            cookieValue = "native_sso_params=" + json.toString() + ";";
            cookieManager.setCookie(url, cookieValue); //native_sso_params={"account":"xxx","avatar":"xxx"}
            // flush persists cookies from API 21 on; older versions use CookieSyncManager.sync
            // instead.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first load happens here, after onCreate has configured the WebView.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and finishes only when none is left, always
        // consuming the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showErrorPage() {
        // Only visibility is swapped; the WebView keeps its page so the retry tap can reload it.
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    class JsToNative {
        @JavascriptInterface
        public void loginSuccess(String data) {
            // Only the login page this screen opened reports a login, not a page that a link led to
            String loginHost = Uri.parse(mUrl).getHost();
            String pageUrl = mPageUrl;
            if (loginHost == null || pageUrl == null || !loginHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                return;
            }
            Utils.logi(this, "登录成功");
            try {
                //设置返回数据
                Gson gson = new Gson();
                // The JSON reply is parsed into LoginResponse; a null or empty string yields no
                // object, and the resulting null access ends in the generic failure toast.
                LoginResponse response = gson.fromJson(data, LoginResponse.class);
                //在本地存储tgc;
                String tgcKey = response.getData().getTgcCookieName();
                // Only the ticket cookie's name is kept in preferences under key_tgc_cookie, not
                // its value.
                QuickPreferences.getInstance().setString("key_tgc_cookie", tgcKey);

                //webview中写入cookie
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                try {
                    // The same ticket cookie is set for both the http and https forms of the
                    // cookie host, with its value and expiry URL-encoded as UTF-8. A failure here
                    // is printed, and the login still completes.
                    cookieManager.setCookie("http://" + HostFactory.hosts.getCookieHost(),
                            response.getData().getTgcCookieName() + "=" + URLEncoder.encode(response.getData().getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(response.getData().getTgcCookieExpireTime() + "", "UTF-8"));
                    cookieManager.setCookie("https://" + HostFactory.hosts.getCookieHost(),
                            response.getData().getTgcCookieName() + "=" + URLEncoder.encode(response.getData().getTgc(), "UTF-8") + ";Expires=" + URLEncoder.encode(response.getData().getTgcCookieExpireTime() + "", "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
                // The caller of start receives ssoid, the client id from HostFactory and account
                // as one JSON string under login_result.
                Intent in = new Intent();
                JSONObject json = new JSONObject();
                json.put("ssoid", response.getData().getSsoid());
                json.put("ba_client_id", HostFactory.hosts.getLoginClientId());
                json.put("account", response.getData().getAccount());
                in.putExtra("login_result", json.toString());
                setResult(RESULT_OK, in);
                finish();
            } catch (Throwable e) {
                // Parse errors from org.json or Gson get a data-parse message; anything else, such
                // as a missing data object, gets a generic one. finish is not reached on this
                // path, so the screen stays open.
                if ((e instanceof JSONException)
                        || (e instanceof JsonIOException)
                        || (e instanceof JsonParseException)
                        || (e instanceof JsonSyntaxException)) {
                    Toast.makeText(WebViewActivity.this, "登录失败，数据解析异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WebViewActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showProgress(String content) {
            // An empty or null message falls back to a default wait text.
            if (TextUtils.isEmpty(content)) {
                mDialogManager.showProgressDialog("请稍候");
            } else {
                mDialogManager.showProgressDialog(content);
            }
        }

        @JavascriptInterface
        public void hideProgress() {
            mDialogManager.dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed first, then the bridge is detached and the WebView destroyed, so
        // the page is released together with the activity.
        mDialogManager.dismiss();
        mWebView.removeJavascriptInterface("JsToNative");
        mWebView.destroy();
    }
}
