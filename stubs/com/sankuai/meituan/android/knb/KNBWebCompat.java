// Stand-in for the KNB web container's KNBWebCompat: a WebView that shows the page named by the "url"
// argument, driven by its host's lifecycle.
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KNBWebCompat {
    public static final String ARG_URL = "url";

    private Activity activity;
    private String url;
    private WebView webView;

    /** Takes the page address from the "url" argument. */
    public void onCreate(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.url = arguments == null ? null : arguments.getString(ARG_URL);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void onStart() {
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (url != null) {
            outState.putString(ARG_URL, url);
        }
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Goes back in the page history, or closes the activity at the first page. */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public IWebHandler getWebHandler() {
        return () -> webView != null && webView.getUrl() != null ? webView.getUrl() : url;
    }

    /** The page shown. */
    public interface IWebHandler {
        String getUrl();
    }
}
