package com.meituan.android.yoda.activity;

import android.app.Activity;
import android.os.Bundle;

/** Transparent page that routes a verification to its page; with no verification service it closes at once. */
public class YodaRouterTransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
