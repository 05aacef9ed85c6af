/*
 * Shows a dialog where the user types an image captcha for the account passed in through its
 * arguments. onCreate reads the arguments and builds an ImgCaptchaPresenter, and the presenter
 * reports back through the ICaptchaView callbacks below. The first image is requested once the
 * view exists. onStart wires the confirm button, the text watcher and tap-to-refresh on the image.
 * Typing exactly four characters sends a verify request. Only a successful verify enables the
 * confirm button, which notifies the listener and dismisses the dialog. Cancelling notifies the
 * listener instead.
 */
package com.meituan.ssologin.view.fragment;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.presenter.ImgCaptchaPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.api.ICaptchaView;

/**
 * 图像验证码弹层
 */

public class ImgAuthCodeFragment extends DialogFragment implements ICaptchaView{

    /**
     * Argument keys shared by the newInstance factories and onCreate.
     */
    private static String KEY_ACCOUNT = "key_account";
    private static String KEY_FROM = "key_from";
    /**
     * Source values passed straight into the presenter's constructor in onCreate.
     */
    public static int FROM_SSO_LOGIN = 0;
    public static int FROM_IAM = 1;
    /**
     * Stays "" when there are no arguments; verifyCode then logs and sends no request.
     */
    private String misMobileEmail = "";
    /**
     * Keeps FROM_SSO_LOGIN unless the arguments contain KEY_FROM.
     */
    private int mFrom = FROM_SSO_LOGIN;


    private ImageView mCodeImg;
    private EditText mEdit;
    private TextView mConfirmBtn;
    private ImageView mDoneImg;
    private ProgressBar mCodeProgress;
    private TextView mErrorText;
    /**
     * Created in onCreate; it calls back into this fragment's ICaptchaView methods, which touch
     * the views bound in onCreateView.
     */
    private ImgCaptchaPresenter mCaptchaPresenter;
    /**
     * Kept so bindEvent can remove the previous watcher; without that, each onStart would add one
     * more watcher, and one input would trigger several verify requests.
     */
    private TextWatcher mCodeWatcher;

    /**
     * Receives onConfirm when the confirm button is clicked and onCancel when the dialog is
     * cancelled; the field can also be assigned through setOnCustomDialogListener.
     */
    public DialogManager.OnCustomDialogListener listener;

    public ImgAuthCodeFragment() {
        // Required empty public constructor
    }

    /**
     * 新实例
     * @param mMobileEmail 手机号或者邮箱
     * @param from 来源 0.SSO登录 1.IAM
     */
    public static ImgAuthCodeFragment newInstance(String mMobileEmail,int from) {
        // Passing values through arguments lets them survive when the system recreates the
        // fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT,mMobileEmail);
        args.putInt(KEY_FROM,from);
        ImgAuthCodeFragment fragment = new ImgAuthCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 通过登录页发起图形验证码验证验证码
     */
    public static ImgAuthCodeFragment newInstance(String mMobileEmail) {
        // Same as newInstance(mMobileEmail, FROM_SSO_LOGIN).
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT,mMobileEmail);
        args.putInt(KEY_FROM,FROM_SSO_LOGIN);
        ImgAuthCodeFragment fragment = new ImgAuthCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnCustomDialogListener(DialogManager.OnCustomDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog with no title bar, using the platform's light minimum-width dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        Bundle bundle = getArguments();
        if(bundle != null){
            misMobileEmail = bundle.getString(KEY_ACCOUNT);
            if(bundle.containsKey(KEY_FROM)){
                mFrom = bundle.getInt(KEY_FROM);
            }
        }
        // Must exist before onViewCreated calls getCaptcha.
        mCaptchaPresenter = new ImgCaptchaPresenter(this,mFrom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The presenter callbacks use these references, so they depend on this method having run
        // first.
        View rootView = inflater.inflate(R.layout.img_auth_code_dialog,container,false);
        mEdit = (EditText) rootView.findViewById(R.id.mEdit);
        mConfirmBtn = (TextView) rootView.findViewById(R.id.mConfirmBtn);
        mCodeImg = (ImageView) rootView.findViewById(R.id.mCodeImg);
        mDoneImg = (ImageView) rootView.findViewById(R.id.mDoneImg);
        mErrorText = (TextView) rootView.findViewById(R.id.mErrorText);
        mCodeProgress = (ProgressBar) rootView.findViewById(R.id.mCodeProgress);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first image is requested only after mCodeImg exists, so onGetCaptchaSuccess has a
        // target to load into.
        getCaptcha();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, and each run rebinds the listeners.
        bindEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the text does not start a verify, because the watcher returns early on empty
        // text.
        mEdit.setText("");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing through the confirm button does not pass through here, so the listener gets
        // either onConfirm or onCancel for a given dismissal.
        Utils.logi(this,"取消输入图形验证码了");
        if(listener != null){
            listener.onCancel();
        }
    }

    private void bindEvent() {

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is enabled only in onVerifyCaptchaSuccess, so a click here follows a
                // successful verify.
                if(listener != null){
                    listener.onConfirm();
                }
                // The state-loss variant does not throw if the activity has already saved its
                // state.
                dismissAllowingStateLoss();
            }
        });

        // Removes the watcher from the previous onStart before a new one is added.
        if(mCodeWatcher != null){
            mEdit.removeTextChangedListener(mCodeWatcher);
        }
        mCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text is ignored, so the error and done indicators keep their last state
                // when the field is cleared.
                if(TextUtils.isEmpty(charSequence)){
                    return;
                }
                // For example, "ab3" hides the error text and the done icon and disables confirm,
                // while "ab3d" sends a verify request. Any length other than four takes the else
                // branch.
                if(charSequence.length()==4){
                    verifyCode();
                }else{
                    mErrorText.setAlpha(0.0f);
                    mDoneImg.setAlpha(0.0f);
                    mConfirmBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mEdit.addTextChangedListener(mCodeWatcher);

        // Tapping the image requests a fresh captcha, including after onGetCaptchaFailed has shown
        // the retry image.
        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptcha();
            }
        });
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {
        String code = mEdit.getText().toString();
        // With no account there is nothing to verify against, so only a log line is written.
        if(!TextUtils.isEmpty(misMobileEmail)){
            checkCaptcha(misMobileEmail, AppInfo.getInstance().getDeviceId(),code);
        }else{
            Utils.logi(this,"misMobileEmail为空，无法验证图形验证码");
        }
    }

    /**
     * 获取图形验证码
     */
    private void getCaptcha() {
        // getActivity is null while the fragment is detached; no request is made then.
        if(getActivity() != null) {
            mCaptchaPresenter.getImgCaptcha(Utils.getRiskRuleLoginContext(getActivity()));
        }
    }

    /**
     * 校验验证码
     * @param misMobileEmail 手机号或者邮箱
     * @param deviceId 设备ID
     * @param mCaptchaStr 输入的验证码
     */
    private void checkCaptcha(String misMobileEmail, String deviceId, String mCaptchaStr) {
        mCaptchaPresenter.verifyImgCaptcha(misMobileEmail,deviceId,mCaptchaStr);
    }

    @Override
    public void onVerifyCaptchaSuccess() {
        // Enabling confirm here is the only way the user can reach listener.onConfirm.
        mConfirmBtn.setEnabled(true);
        // Only the icon is set here; hideProgress fades mDoneImg in afterwards.
        mDoneImg.setImageResource(R.drawable.ic_done_24dp);
    }

    @Override
    public void onVerifyCaptchaFailed(String message) {
        mConfirmBtn.setEnabled(false);
        mDoneImg.setImageResource(R.drawable.ic_error_red_24dp);
        mErrorText.setText(message);
        // The watcher sets this back to 0 on the next input whose length is not four.
        mErrorText.setAlpha(1.0f);
    }

    @Override
    public void onCaptchaInvalid(String message) {
        // An invalid captcha shows the same failure state and then loads a new image.
        onVerifyCaptchaFailed(message);
        //更新图形验证码
        getCaptcha();
    }

    @Override
    public void onGetCaptchaSuccess(String base64Image) {
        //更新图形验证码
        if(getActivity() != null){
            // The Base64 text is decoded to bytes, which Glide loads. The placeholder shows while
            // loading, and the error drawable shows if the load fails.
            Glide.with(getActivity())
                    .load(Base64.decode(base64Image,Base64.DEFAULT))
                    .placeholder(R.drawable.img_auth_code_default_bg)
                    .fitCenter()
                    .error(R.drawable.ic_default_avatar)
                    .into(mCodeImg);
        }

    }

    @Override
    public void onGetCaptchaFailed(String errorStr) {
        // Shows the retry image; tapping it calls getCaptcha through the click listener from
        // bindEvent.
        mCodeImg.setImageResource(R.drawable.re_get_captcha);
        if(getActivity() != null){
            Toast.makeText(getActivity(),errorStr,Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void showProgress() {
        // With only an end value, the animator fades from the current alpha to 1.0 over 300 ms.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mCodeProgress,
                "alpha",1.0f);
        fadeIn.setDuration(300);
        fadeIn.start();
    }

    @Override
    public void hideProgress() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mCodeProgress,
                "alpha",0.0f);
        fadeOut.setDuration(300);
        fadeOut.start();

        // The done icon fades in alongside, showing whichever drawable the last verify callback
        // set.
        ObjectAnimator doneFadeIn = ObjectAnimator.ofFloat(mDoneImg,
                "alpha",1.0f);
        doneFadeIn.setDuration(300);
        doneFadeIn.start();
    }

    @Override
    public void needDegraded() {
        // Shows a notice, opens JTLoginActivity in degraded mode and closes this dialog; nothing
        // happens while the fragment is detached.
        if(getActivity()!=null){
            Toast.makeText(getActivity(),R.string.degraded_info,Toast.LENGTH_SHORT).show();
            JTLoginActivity.startLoginForDegraded(getActivity());
            dismissAllowingStateLoss();
        }
    }
}
