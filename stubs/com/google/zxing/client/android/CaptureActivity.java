// Stand-in for the QR scan screen com.google.zxing.client.android.CaptureActivity (zxing Android fork with URI/e-mail
// hooks). It has no camera: it opens, scans nothing and returns no result of its own. A decoded Result handed to
// handleDecode is sorted as the fork does: an e-mail address to handleDecodeEmail, a URI to handleDecodeUri, anything
// else to handleNoParse.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "no camera scanner in this build: waiting for a decoded result");
    }

    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        String text = rawResult == null ? null : rawResult.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        text = text.trim();
        if (text.regionMatches(true, 0, "mailto:", 0, 7)) {
            handleDecodeEmail(text.substring(7));
            return;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            handleDecodeEmail(text);
            return;
        }
        Uri uri = Uri.parse(text);
        if (uri.getScheme() != null && text.contains("://")) {
            handleDecodeUri(uri);
            return;
        }
        if (!handleNoParse()) {
            Log.w(TAG, "scanned code is neither a URI nor an e-mail address: " + text);
        }
    }

    public void handleDecodeUri(Uri uri) {
        Log.i(TAG, "scanned URI " + uri);
    }

    public void handleDecodeEmail(String email) {
        Log.i(TAG, "scanned e-mail address " + email);
    }

    /** True when the subclass handled a code that is neither a URI nor an e-mail address. */
    public boolean handleNoParse() {
        return false;
    }
}
