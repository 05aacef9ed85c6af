/*
 * Shows the authentication factors passed in the launching intent as a two-column grid and sends
 * each tap into its verification flow: an SMS code goes through the presenter's phone-and-account
 * check, a password opens JTLoginActivity, and a trusted device or face asks the presenter for a
 * Yoda request code. The presenter answers through the IAuthListView callbacks below.
 * getRequesetCode runs YodaConfirm and hands its result back to the presenter as a face or device
 * check. onLoginSuccess packs the login data into JSON and forwards it to the next screen, chosen
 * by renewal state or the global login pattern. The feedback button can start colleague-assisted
 * verification, whose web result comes back through onActivityResult.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.AuthListPresenter;
import com.meituan.ssologin.utils.AnalyseUtils;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.adapter.AuthListAdapter;
import com.meituan.ssologin.view.api.IAuthListView;
import com.meituan.ssologin.view.fragment.ImgAuthCodeFragment;
import com.meituan.ssologin.view.widget.AuthListItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthListActivity extends BaseActivity implements IAuthListView {

    /**
     * Passed to getYodaCode as the type and received back in getRequesetCode, where
     * YODA_VERYFY_FACE selects checkYodaCode and any other value selects checkDeviceYodaCode.
     */
    public static final int YODA_VERYFY_FACE = 1; //yoda人脸认证
    public static final int YODA_VERYFY_DEVICE = 2; //yoda设备认证
    /**
     * These extra keys are written by start and read back in onCreate, so both sides must use the
     * same constants.
     */
    public static final String INTENT_KEY_UNAME = "intent_key_uname";
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_INTER_CODE = "intent_key_inter_code";
    public static final String INTENT_KEY_FACTOR_LIST = "intent_key_factor_list";

    private AuthListAdapter mAuthListAdapter;
    private RecyclerView mRecyclerView;
    private AuthListPresenter mAuthListPresenter;
    private DialogManager mDialogManager;
    /**
     * Account, phone number and international dialing code from the intent; the SMS flow joins
     * code and phone with a dash, so "86" and "12345" are sent as "86-12345".
     */
    private String mUname,phone,mInterCode;
    /**
     * Stays null when the intent carries no factor list; initData then leaves the grid empty.
     */
    private ArrayList<AuthFactor> factorList;

    /**
     * The factor list goes in through the Serializable overload of putExtra, which the cast in
     * onCreate relies on, so AuthFactor items must be serializable when the intent is marshalled.
     */
    public static void start(Activity activity, String uname, ArrayList<AuthFactor> factorList, String phone, String interCode) {
        Intent intent = new Intent(activity, AuthListActivity.class);
        intent.putExtra(INTENT_KEY_UNAME, uname);
        intent.putExtra(INTENT_KEY_FACTOR_LIST, factorList);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_INTER_CODE, interCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            getWindow().setStatusBarColor(Utils.calculateStatusColor(getResources().getColor(R.color.white),0));
            // The light-mode change is posted to the front of the main queue, so it runs after
            // onCreate returns but ahead of other pending messages.
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    Utils.statusBarLightMode(AuthListActivity.this, false);
                }
            });
        }
        setContentView(R.layout.activity_auth_list);
        mAuthListPresenter = new AuthListPresenter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mAuthListAdapter = new AuthListAdapter(this);
        // Two spans lay the factors out in two columns; the adapter is attached empty and filled
        // later by initData.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new AuthListItemDecoration());
        mRecyclerView.setAdapter(mAuthListAdapter);
        mDialogManager = new DialogManager(this);
        mUname = getIntent().getStringExtra(INTENT_KEY_UNAME);
        phone = getIntent().getStringExtra(INTENT_KEY_PHONE);
        mInterCode = getIntent().getStringExtra(INTENT_KEY_INTER_CODE);
        // Unchecked cast of the serialized extra; the result is null when the key is absent.
        factorList = (ArrayList<AuthFactor>) getIntent().getSerializableExtra(INTENT_KEY_FACTOR_LIST);
        // Codes are matched ignoring case; a null entity or a code other than the four handled
        // ones does nothing.
        mAuthListAdapter.setOnItemClickListener(new AuthListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int type, AuthFactor entity) {
                if(entity != null){
                    Utils.logi(this,"authlist item="+entity.getCode()+"&mUname="+mUname+"&phone"+phone);
                    if(entity.getCode().equalsIgnoreCase("smsCode")){ //短信验证码
                        // The last argument is null here; needImgCaptcha repeats this same call
                        // after the image captcha is confirmed.
                        mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" + phone, mUname, Utils.getRiskRuleLoginContext(AuthListActivity.this), null);
                    }else if(entity.getCode().equalsIgnoreCase("pwd")){ //密码
                        // Opens password login with the account and phone from this screen's
                        // intent.
                        JTLoginActivity.startLogin(AuthListActivity.this, 2, mUname, phone);
                    }else if(entity.getCode().equalsIgnoreCase("TrustedDevice")){ //设备认证
                        // The type constant travels through the presenter and comes back in
                        // getRequesetCode to pick the device check.
                        mAuthListPresenter.getYodaCode(mUname,Utils.getRiskRuleLoginContext(AuthListActivity.this),YODA_VERYFY_DEVICE);
                    }else if(entity.getCode().equalsIgnoreCase("face")){//人脸
                        mAuthListPresenter.getYodaCode(mUname,Utils.getRiskRuleLoginContext(AuthListActivity.this),YODA_VERYFY_FACE);
                    }
                }
            }
        });

        // Runs after the click listener is set, so the rows are clickable as soon as they appear.
        initData();
        //检查是否支持同事辅助验证
        mAuthListPresenter.checkAssisted(mUname, true);
        findViewById(R.id.mFeedBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        });
        // The button is hidden only when a builder exists and getShowFeedback is false; with no
        // builder it stays visible.
        if(!(SsoLoginAgent.INSTANCE.getBuilder() == null || SsoLoginAgent.INSTANCE.getBuilder().getShowFeedback())) {
            findViewById(R.id.mFeedBackBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void feedback() {
        // When assisted verification is available, a bottom sheet offers it in row 0; otherwise
        // Utils.feedBack shows the generic feedback.
        if(mAuthListPresenter.hasAssisted()) {
            Map<String, String> feedbackData = SsoLoginAgent.INSTANCE.getBuilder() == null ? null : SsoLoginAgent.INSTANCE.getBuilder().getFeedbackData();
            // Custom feedback entries from the builder replace the fixed mail and phone rows.
            if(feedbackData != null && feedbackData.size() > 0) {
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.assist_help));
                final List<String> urls = new ArrayList<>();
                // Labels and URLs are filled in the same loop, so the URL index is always one less
                // than the row index because row 0 is the assist entry.
                for(Map.Entry<String, String> entry : feedbackData.entrySet()) {
                    list.add(entry.getKey());
                    urls.add(entry.getValue());
                }

                mDialogManager.showBottomSheetDialog(list, new DialogManager.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        mDialogManager.dismiss();
                        if(position == 0) {
                            // Unlike the call in onCreate, this passes false.
                            mAuthListPresenter.checkAssisted(mUname, false);
                        } else {
                            // For example, with two custom entries the rows are 0, 1 and 2, and
                            // tapping row 2 opens urls.get(1).
                            CommonWebViewActivity.startWebview(AuthListActivity.this, urls.get(position - 1));
                        }
                    }
                });
            } else {
                List<SpannableStringBuilder> list = new ArrayList<>();
                // The four leading spaces indent each row's text in this second sheet style.
                list.add(new SpannableStringBuilder("    " + getString(R.string.assist_help)));
                list.add(new SpannableStringBuilder("    " + getString(R.string.send_mail_to_6000)));
                list.add(new SpannableStringBuilder("    " + getString(R.string.tel_to_6000)));

                mDialogManager.showBottomSheetDialog2(list, new DialogManager.OnDialogItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        mDialogManager.dismiss();
                        // The fixed rows are 0 for assist, 1 for mail and 2 for phone; other
                        // positions only dismiss the dialog.
                        if(position == 0) {
                            mAuthListPresenter.checkAssisted(mUname, false);
                        } else if(position == 1) {
                            Utils.sendMail(AuthListActivity.this);
                        } else if(position == 2) {
                            Utils.tel(AuthListActivity.this);
                        }
                    }
                });
            }
        } else {
            Utils.feedBack(this, mDialogManager);
        }
    }

    /**
     * 设置list数据
     */
    private void initData(){
        // A null or empty list leaves the adapter untouched.
        if(factorList!=null&&factorList.size()>0){
            if(mAuthListAdapter!=null){
                mAuthListAdapter.setData(factorList);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the assist web page continues to loginAssisted; cancels or
        // other request codes are ignored.
        if(requestCode == CommonWebViewActivity.ASSIST_REQUESET_CODE
                && resultCode == RESULT_OK) {
            Utils.logi(this, "同事辅助验证成功");
            mAuthListPresenter.loginAssisted(mUname, Utils.getRiskRuleLoginContext(this));
        }
    }

    @Override
    protected void onDestroy() {
        // unSubscriber runs before super.onDestroy, while the view is still alive.
        if(mAuthListPresenter!=null){
            mAuthListPresenter.unSubscriber();
        }

        super.onDestroy();
    }

    //与平台授权验证后，登录sso服务返回信息
    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        //埋点
        AnalyseUtils.writeModeClick(this, "b_oa_j96lowfi_mc", "c_oa_fm9wbq00", AnalyseUtils.buildCommonParam());
        Utils.logi(this,"yoda人脸登录成功");
        // Any exception while reading the response skips both the navigation and finish, and is
        // only printed.
        try {
            hideProgress();
            JSONObject loginInfo=new JSONObject();
            // The six fields are copied from the response data into one JSON string that is handed
            // to the next screen.
            loginInfo.put("ssoid", loginResponse.getData().getSsoid());//ssoid
            loginInfo.put("tgc", loginResponse.getData().getTgc());
            loginInfo.put("tgcCookieExpireTime", loginResponse.getData().getTgcCookieExpireTime());
            loginInfo.put("tgcCookieName", loginResponse.getData().getTgcCookieName());
            loginInfo.put("account",  loginResponse.getData().getAccount());//账号
            loginInfo.put("firstLoginType", loginResponse.getData().getFirstLoginType());

            // A renewal in progress takes priority over the global login pattern.
            if(RenewalSsoidInstance.INSTANCE.getAuthorizating()) {
                RenewalSsoActivity.startLogin(this, loginInfo.toString());
            } else if (GlobalLoginPattern.LOGIN_ACCOUNT_AND_PASSWORD == GlobalLoginPattern.getCurrentLoginPattern()){
                JTLoginActivity.startLogin(this,loginInfo.toString());
            }else if(GlobalLoginPattern.LOGIN_VERIFY_ACCOUNT_AND_PHONE == GlobalLoginPattern.getCurrentLoginPattern()){
                VerifyAccountAndPhoneActivity.startSmsLogin2(this,loginInfo.toString());
            }
            // Runs whether or not a branch above matched, so with an unknown pattern the screen
            // just closes.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNeedCheckTodo(String url) {
        CommonWebViewActivity.startCheckTodoWeb(this, url);

    }

    @Override
    public void onDeviceAuthSuccess(LoginResponse loginResponse) {
        Utils.logi(this,"设备认证登录成功");
        try {
            // Unlike onLoginSuccess, this omits firstLoginType and does not finish this activity.
            JSONObject loginInfo=new JSONObject();
            loginInfo.put("ssoid", loginResponse.getData().getSsoid());//sso登录token
            loginInfo.put("tgc", loginResponse.getData().getTgc());
            loginInfo.put("tgcCookieExpireTime", loginResponse.getData().getTgcCookieExpireTime());
            loginInfo.put("tgcCookieName", loginResponse.getData().getTgcCookieName());
            loginInfo.put("account",  loginResponse.getData().getAccount());//账号
            DeviceTrustSuccessActivity.start(this,loginInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void checkedPhoneAndMisSuccess() {
        Utils.logi(this,"检查手机号和mis是否匹配成功");
        // The SMS screen reuses the phone, country code and account read in onCreate.
        Intent intent=new Intent(this, SmsCaptchaCodeActivity.class);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_PHONE_NUMBER, phone);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_COUNTRY_CODE, mInterCode);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_ACCOUNT, mUname);
        intent.putExtra(SmsCaptchaCodeActivity.INTENT_KEY_FROM, 2);
        startActivity(intent);
    }

    @Override
    public void checkedPhoneAndMisFailed(String message) {
        Utils.logi(this,"checkedPhoneAndMisFailed 检查手机号和mis是否匹配失败"+message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needImgCaptcha() {
        Utils.logi(this,"检查手机号和mis是否匹配 需要图形验证码");
        // The image captcha is shown as a fragment added without a container; confirming it
        // re-runs the phone-and-account check, and cancelling does nothing.
        ImgAuthCodeFragment imgAuthCodeFragment = ImgAuthCodeFragment.newInstance(mUname);
        imgAuthCodeFragment.setOnCustomDialogListener(new DialogManager.OnCustomDialogListener() {

            @Override
            public void onConfirm() {
                mAuthListPresenter.checkedPhoneAndMis(mInterCode + "-" + phone, mUname, Utils.getRiskRuleLoginContext(AuthListActivity.this), null);
            }

            @Override
            public void onCancel() {
            }
        });
        // commitAllowingStateLoss avoids an IllegalStateException if this arrives after the state
        // has been saved, at the cost that the fragment may be lost on restore.
        getFragmentManager().beginTransaction().add(imgAuthCodeFragment,"ImgAuthCodeFragment").commitAllowingStateLoss();


    }

    @Override
    public void getRequesetCode(String requestcode, final int type) {
        /**
         * faceFaqShowFaqEntry：设置人脸校验页面是否展示faq入口菜单项
         faceFaqActionTitle：faq入口标题
         faceFaqActionTitleColor：faq入口标题颜色
         cancelActionJumpURL：别一个人完成按钮可以跳转的链接，URL登录web页面
         errorActionJumpURL：人脸识别失败，可以跳转的链接入口，URL登录web页面
         errorActionTitle：别一个人完成按钮的title
         cancelActionTitle：人脸识别失败页，按钮的title
         */
        try {
            // A failure while filling the UI config is only printed, so verification still starts
            // with whatever keys were set.
            JSONObject uiConfigObj=new JSONObject();

            try{
                uiConfigObj.put("faceFaqShowFaqEntry", true);
                uiConfigObj.put("faceFaqActionTitle", "人脸认证遇到问题");
                uiConfigObj.put("faceFaqActionTitleColor", "#FE8C00");
                // Both jump links carry the current account as their last query parameter.
                uiConfigObj.put("cancelActionJumpURL","ssologin://www.sso.example/jiaotu/commonweb?openinapp=1&type=assist"+"&"+"account"+"="+mUname);
                uiConfigObj.put("errorActionJumpURL", "ssologin://www.sso.example/jiaotu/commonweb?openinapp=1&type=assist"+"&"+"account"+"="+mUname);
                uiConfigObj.put("errorActionTitle", "无法识别");
                uiConfigObj.put("cancelActionTitle", "无法识别");
            }catch (Exception e){
                e.printStackTrace();
            }

            // The listener routes the Yoda result by the type that came with the request; cancel
            // is only logged and error is logged and reported to analytics.
            YodaConfirm.getInstance(this, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String s, String s1) {
                    if(type==YODA_VERYFY_FACE){
                        mAuthListPresenter.checkYodaCode(mUname, s, s1, Utils.getRiskRuleLoginContext(AuthListActivity.this));
                    }else {
                        mAuthListPresenter.checkDeviceYodaCode(mUname, s, s1, Utils.getRiskRuleLoginContext(AuthListActivity.this));
                    }
                    Log.i("AuthFirstActivity", "onYodaResponse:" + s+"-"+s1+"&type="+type);
                }

                @Override
                public void onCancel(String s) {
                    Log.i("AuthFirstActivity","onCancel:"+s);
                }

                @Override
                public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                    //埋点
                    Map<String, String> param = AnalyseUtils.buildCommonParam();
                    param.put("account", mUname);
                    // The raw Map cast matches the parameter type writeModeClick accepts.
                    AnalyseUtils.writeModeClick(AuthListActivity.this, "b_oa_409nkm4f_mc", "c_oa_fm9wbq00", (Map) param);
                    Log.i("AuthFirstActivity","onError:"+s+"---"+error.message);
                }
            }).registerBusinessUIConfig(YodaUIConfig.newInstance()
                    .setUIConfig(uiConfigObj).setToolbarTitle("登录认证"))
                    .startConfirm(requestcode);//设置自定义视图UI
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getAssistCode(String requestcode) {
        // The assist web page is expected to return to onActivityResult with ASSIST_REQUESET_CODE.
        CommonWebViewActivity.startAssist(this, requestcode);
    }

    /**
     * 失败回调
     *
     * @param code
     * @param msg
     */
    @Override
    public void onError(int code, String msg) {
            // Only the message is shown; the error code is not used.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // Skipped while finishing so no dialog is attached to a closing window.
        if(!isFinishing()) {
            mDialogManager.showProgressDialog(getString(R.string.pls_wait));
        }
    }

    @Override
    public void hideProgress() {
        mDialogManager.dismissProgress();
    }
}
