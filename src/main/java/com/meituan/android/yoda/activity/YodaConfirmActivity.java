package com.meituan.android.yoda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** The verification page. No verification service stands behind it here: it closes at once, cancelled. */
public class YodaConfirmActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("YodaConfirmActivity", "no verification service: closed");
        setResult(RESULT_CANCELED);
        finish();
    }
}
