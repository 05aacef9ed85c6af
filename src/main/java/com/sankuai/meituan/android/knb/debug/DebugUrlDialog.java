/*
 * Shows one URL with two actions: copy it to the clipboard with a confirmation toast, or open the
 * validator page in a viewing activity with the URL passed as its url query parameter. setUrl must
 * be called before show, because onCreate sets the text only once.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.android.knb.R;

import java.net.URLEncoder;

/**
 * description 查看url弹窗
 */

public class DebugUrlDialog extends DebugBaseDialog {

    private static final String VALIDATE_URL = "https://validator.example/proxy/cases/url-validator/index.html?url=";

    private String mUrl;

    public DebugUrlDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_debug_url_dialog);

        ((TextView) findViewById(R.id.txt_url)).setText(mUrl);
        findViewById(R.id.txt_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(mUrl);
                Toast.makeText(getContext(), getContext().getString(R.string.knb_debug_save_to_clip),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
        findViewById(R.id.txt_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is encoded so that its own ? and & stay inside the single url parameter,
                // e.g. "a?b=1" becomes "a%3Fb%3D1".
                Uri uri = Uri.parse(VALIDATE_URL + URLEncoder.encode(mUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public DebugUrlDialog setUrl(String url) {
        this.mUrl = url;
        return this;
    }
}
