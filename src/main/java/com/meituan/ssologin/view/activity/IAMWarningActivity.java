/*
 * Shows an account-unavailable screen whose image and text depend on a code passed in the intent.
 * For one code it also shows a button that opens a URL. start packs the code, message and URL into
 * extras; onCreate reads them back and initView chooses what to show.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

public class IAMWarningActivity extends BaseActivity {
    public static final String INTENT_KEY_CODE = "intent_key_code";
    public static final String INTENT_KEY_MSG = "intent_key_msg";
    public static final String INTENT_KEY_URL = "intent_key_url";
    /**
     * Decides the screen variant; only 20027 and 20032 change the image and text.
     */
    private int mCode;
    private String mMsg;
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_warning);
        Utils.logi(this, "打开了账号不可用的页面");
        // Without the extra the code defaults to 20027, so the screen shows the first variant.
        mCode = getIntent().getIntExtra(INTENT_KEY_CODE, 20027);
        mMsg = getIntent().getStringExtra(INTENT_KEY_MSG);
        mUrl = getIntent().getStringExtra(INTENT_KEY_URL);
        initView();
    }

    public static void start(Activity activity, int code, String msg, String url) {
        Intent intent = new Intent(activity, IAMWarningActivity.class);
        intent.putExtra(INTENT_KEY_CODE, code);
        intent.putExtra(INTENT_KEY_MSG, msg);
        intent.putExtra(INTENT_KEY_URL, url);
        activity.startActivity(intent);
    }

    private void initView() {
        ImageView mImageView = (ImageView) findViewById(R.id.mImageView);
        TextView mText = (TextView) findViewById(R.id.mText);
        TextView mCopyBtn = (TextView) findViewById(R.id.mCopyBtn);
        // Any other code leaves the image, text and copy button as the layout defines them.
        if (mCode == 20027) {
            mImageView.setImageResource(R.drawable.ic_iam_forbid);
            mText.setText(mMsg);
        } else if (mCode == 20032) {
            mImageView.setImageResource(R.drawable.ic_iam_no_authority);
            mText.setText(mMsg);
            mCopyBtn.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button opens mUrl with ACTION_VIEW only when it is non-empty; otherwise the tap does
        // nothing.
        findViewById(R.id.mCopyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mUrl)){
                	Intent iamIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                	startActivity(iamIntent);
                }
            }
        });
    }
}
