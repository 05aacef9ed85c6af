/*
 * QR-scanning screen built on the zxing CaptureActivity. When it is launched with the "from" extra
 * set to "js", it returns the scanned text to the caller and closes; otherwise decoding goes to
 * the base class. A URI given to handleDecodeUri is URL-encoded and then decoded again in
 * handleIntent, which dispatches it: URIs in the app's own scheme open through
 * DebugManager.startSchema, http(s) URLs whose query starts with the mock-registration prefix put
 * NVNetwork into mock mode and register, and other http(s) URLs open in the in-app web page.
 */
package com.dianping.edmobile.base.debug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.update.utils.ToastUtil;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.Log;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class EasyCaptureActivity extends CaptureActivity{

    private final String TAG = EasyCaptureActivity.class.getName();
    private String qrcode;

    /**
     * Read from the launching intent's "from" extra; null or empty means the default decode path.
     */
    private String fromSrc = ""; //调用该页面的来源


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_capture);
        this.fromSrc = getIntent().getStringExtra("from");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // On success it forwards only the child's "isMock" flag to its own caller and closes;
        // other result codes are ignored.
        if (resultCode == RESULT_OK) {
            Intent okIntent = new Intent();
            boolean isMock = data.getBooleanExtra("isMock", false);
            okIntent.putExtra("isMock", isMock);
            setResult(RESULT_OK, okIntent);
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title){
        super.setTitle(title);
    }

    @Override
    public void handleDecodeEmail(String qrCode){
        // Only stores the text; no navigation follows.
        qrcode = qrCode;
    }

    public void goToQRFailed(String qrCode){
        ToastUtil.showShort(this, qrCode);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor){
        // For the "js" caller the raw text is returned in the "qrcode" extra and the base handling
        // is skipped entirely.
        if (!TextUtils.isEmpty(this.fromSrc) && this.fromSrc.equals("js")){
            //来自 js 调用时直接返回扫码结果
            Intent intent = new Intent();
            intent.putExtra("qrcode", rawResult.getText());
            this.setResult(RESULT_OK, intent);
            this.finish();
            return;
        }
        //默认逻辑
        super.handleDecode(rawResult, barcode, scaleFactor);
    }

    @Override
    public void handleDecodeUri(Uri uri){
        try{
            String uriString = URLEncoder.encode(uri.toString(), "utf-8");
            // finish() only schedules the close, so handleIntent below still runs with the same
            // string.
            if (TextUtils.isEmpty(uriString)){
                //参数错误
                finish();
            }
            handleIntent(uriString);
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean handleNoParse(){return false;}


    void handleIntent(String uriString){
        try{
            if (TextUtils.isEmpty(uriString)){
                //参数错误
                finish();
            }
            String decodeUriString = URLDecoder.decode(uriString, "utf-8");
            Uri uri = Uri.parse(decodeUriString);
            // The mock-registration test comes before the general http(s) branch, so registration
            // URLs are never opened as web pages; URIs with any other scheme are ignored.
            if (EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost().equals(uri.getScheme())){
                //debug只处理scheme格式
                DebugManager.startSchema(this, uri.getHost());
            }else if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && uri.getQuery() != null && uri.getQuery().startsWith("_=0__0&uid=")){
                //注册mock， 会使NVNetwork进入mock模式
                String mockUrlPrefix = uri.getScheme() + "://" + uri.getHost() + "/";
                NVGlobal.setDebug(true);
                NVAppMockManager.instance().mock(true);
                NVAppMockManager.instance().registerMock(decodeUriString, new NVAppMockManager.RegisterCallback(){
                    @Override
                    public void success(){
                        ToastUtil.showShort(EasyCaptureActivity.this, "注册成功");
                        finish();
                    }

                    @Override
                    public void failed(String s){
                        ToastUtil.showShort(EasyCaptureActivity.this, "注册失败");
                    }
                });
            }else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())){
                // Wraps the address as "<appHost>://web?url=<encoded address>" and opens it
                // through the app's own web page.
                openExternalUrl(EdMobileAppCompat.getEnvironment().getBaseConfig().getAppHost() + "://web?url=" + URLEncoder.encode(decodeUriString, "utf-8"));
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * The activity finishes whether the launch succeeds or the catch shows a toast.
     */
    protected void openExternalUrl(String url){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }catch (Exception e){
            ToastUtil.showShort(EasyCaptureActivity.this, "open url failed : " + url);
        }
        finish();
    }

}
