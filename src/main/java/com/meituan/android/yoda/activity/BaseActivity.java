package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the verification pages: keeps the request code passed as the "requestCode" extra; each page says
 * how it shows its background, title and tool bar and what a back press does.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    protected String mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_REQUEST_CODE);
    }

    public abstract void setBackground(int backgroundRes);

    public abstract void pageBackTrack();

    public abstract void setTitle(String title);

    public abstract void setToolBarVisibility(int mode);
}
