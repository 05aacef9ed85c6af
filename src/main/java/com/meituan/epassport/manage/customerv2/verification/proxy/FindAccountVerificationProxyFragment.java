/*
 * Collects the proxy-verification details for recovering an account: optional legal-person name
 * and ID, the agent's name, ID, phone and SMS code, plus two uploaded images (business license and
 * authorization certificate). onCreate creates the presenter, and onViewCreated builds the form
 * and wires its listeners. SMS requests, image uploads and the final submit all go through the
 * presenter, which reports back through the IFindAccountVerficationProxyView callbacks below. A
 * camera capture is linked to its result through currentRequestCode and currentPhotoPath, and the
 * dropdown keeps interCode current for both the SMS request and the submit. The host activity must
 * implement OnCustomerFindStepCallBack, which drives moving to the previous or next step.
 */
package com.meituan.epassport.manage.customerv2.verification.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.constants.EPassportConstants;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.ui.CountdownButton;
import com.meituan.epassport.base.ui.ViewUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.TipsDialog;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.customerv2.CustomerFindConstants;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.utils.EpPermissionUtils;
import com.meituan.epassport.manage.utils.ImageFileUtils;
import com.meituan.epassport.manage.utils.PermissionSetting;
import com.meituan.epassport.manage.utils.download.ImageDownloadTask;
import com.squareup.okhttp.HttpUrl;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FindAccountVerificationProxyFragment extends BaseFragment implements IFindAccountVerficationProxyView {

    /**
     * TAKE_PHOTO and TAKE_IMAGE are only the user's choice passed to checkNecessaryPermissions,
     * not activity request codes. Codes 2 and 3 name the target upload view, and 4 marks a camera
     * launch. Because they differ, onActivityResult can tell a gallery result for a view apart
     * from a camera result.
     */
    private static final int TAKE_PHOTO = 0;
    private static final int TAKE_IMAGE = 1;
    private static final int LICENSE_REQUEST_CODE = 2;
    private static final int AUTHORIZATION_REQUEST_CODE = 3;
    private static final int TAKE_PHOTO_CODE = 4;

    // message sent when the authorization file download has finished
    private static final int DOWNLOAD_IMAGE = 1000;

    /**
     * Checked with HttpUrl.parse before each download; when the parse fails the download button
     * does nothing.
     */
    private static final String AUTHORIZATION_URL = "https://files.example/epassport-account-default-bucket/%E8%B4%A6%E5%8F%B7%E7%BB%91%E5%AE%9A%E6%89%8B%E6%9C%BA%E5%8F%98%E6%9B%B4%E7%94%B3%E8%AF%B7%E4%B9%A6-20220609-20220610.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=2285665180&Signature=YOUR_SIGNATURE";

    /**
     * Created in onCreate, before any listener can fire, and released in onDestroy.
     */
    private IFindAccountVerficationProxyPresenter iPresenter;
    private EPassportDropDown interCodeDropDown;
    private ImageUploadView licenseImage, authorizationImage;
    private PermissionSetting setting;
    private BottomSheetDialog dialog;
    /**
     * Set in takePhoto and read in onActivityResult, because a camera result arrives with
     * TAKE_PHOTO_CODE rather than the target view's code.
     */
    private String currentPhotoPath;
    private int currentRequestCode;
    private CustomerFormEditText informationName, informationCrad, informationPhone, informationAuthCode;
    private CountdownButton codeDownButton;
    /**
     * Starts at 86 each time the phone field is built and is replaced by the value of the dropdown
     * entry the user picks; both the SMS request and the submit send it.
     */
    private int interCode;
    private TextView authorizationDownLoad, authorizationExample, preBtn, nextBtn;
    private OnCustomerFindStepCallBack stepListener;

    private LinearLayout legalPersonLayout;
    private CustomerFormEditText legalPersonName, legalPersonCrad;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == DOWNLOAD_IMAGE) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                try {
                    // Any exception while starting the viewer is caught here, for example when no
                    // app handles PDFs or the fragment is no longer attached, so the download
                    // callback cannot crash the screen.
                    Uri uri = (Uri) bundle.get("uri");
                    //调用系统程序打开文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//表示该Intent的执行方式
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时访问被授予的
                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                } catch (Exception exception){

                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated, so the click handlers set up there always
        // find a presenter.
        iPresenter = new FindAccountVerficationProxyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_proxy_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerFindStepCallBack; any other host makes this
        // cast throw.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    private void initView(View view) {
        legalPersonLayout = view.findViewById(R.id.proxy_legal_information);
        legalPersonName = view.findViewById(R.id.proxy_legal_person_name);
        legalPersonCrad = view.findViewById(R.id.proxy_legal_person_crad);

        licenseImage = view.findViewById(R.id.proxy_business_license_image);
        authorizationImage = view.findViewById(R.id.proxy_authorization_certificate_image);

        informationName = view.findViewById(R.id.proxy_information_name);
        informationCrad = view.findViewById(R.id.proxy_information_card);
        informationPhone = view.findViewById(R.id.proxy_information_phone);
        informationAuthCode = view.findViewById(R.id.proxy_information_auth_code);

        authorizationDownLoad = view.findViewById(R.id.authorization_down_load);
        authorizationExample = view.findViewById(R.id.authorization_example);

        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);

        // When the legal-person block is hidden, submit also skips its checks and sends empty
        // strings for those two fields.
        if (FindAccountViewModelManager.getHideLegalPersonInfo(getFragmentActivity())){
            legalPersonLayout.setVisibility(View.GONE);
        }

        showMobileLeftView();
        addCaptchaFormRightView();
    }

    /**
     * 添加国家码
     */
    private void showMobileLeftView() {
        // Depends on initView having found the phone field; without it no country-code prefix is
        // added.
        if (informationPhone == null) {
            return;
        }
        interCode = 86;
        interCodeDropDown = ViewUtils.interCodeDropDown(
                getActivity(),
                EPassportConstants.INTER_CODE_ARRAY,
                getString(R.string.epassport_phone_inter_code_default),
                item -> {
                    // Only MobileDropModel items are handled: the shown label becomes the nickname
                    // and interCode becomes the item's value.
                    if (item instanceof MobileDropModel) {
                        MobileDropModel mobileDropModel = (MobileDropModel) item;
                        interCodeDropDown.setText(mobileDropModel.getNickName());
                        interCode = mobileDropModel.getValue();
                    }
                });
        // If the dropdown cannot be built, the field keeps no prefix and interCode stays 86.
        if (interCodeDropDown != null) {
            informationPhone.addLeftView(interCodeDropDown);
        }
    }

    private void addCaptchaFormRightView() {
        // The countdown button is created only when the code field exists, so codeDownButton can
        // stay null. onSendCustomerSmsCodeSuccess checks for that.
        if (informationAuthCode == null) {
            return;
        }
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(layoutParams);
        codeDownButton.setTextSize(14.0F);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        codeDownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setOnClickListener(v -> {
            //手机号输入框中间无空格
            String mobileNumberText = informationPhone.getText().replace(" ","");
            if (TextUtils.isEmpty(mobileNumberText)){
                FindAccountVerificationProxyFragment.this.showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }
            iPresenter.sendCustomerSmsCode(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), interCode, mobileNumberText);
        });
        // When the countdown ends, the button is enabled again so the user can ask for a new code.
        codeDownButton.setCompletionListener(() -> codeDownButton.setButtonEnabled());
        informationAuthCode.addRightView(codeDownButton);
    }

    private void initListener() {
        // throttleFirst drops extra taps within one second of the first, so a quick double tap
        // starts one download, not two.
        RxView.clicks(authorizationDownLoad).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> {
            if (!TextUtils.isEmpty(AUTHORIZATION_URL) && HttpUrl.parse(AUTHORIZATION_URL) != null) {
                ToastUtil.showCenterToast(getContext(), "开始下载");
                new ImageDownloadTask(this.getContext(), handler, "pdf").execute(AUTHORIZATION_URL);
            }
        });
        // Shows a dialog with the sample authorization image and its explanation; the button only
        // dismisses it.
        RxView.clicks(authorizationExample).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> TipsDialog
                .newDialog(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setTips(R.string.find_account_authorization_content)
                .setImageView(R.drawable.customer_find_account_authorization_example)
                .setButton(R.string.epassport_i_know, Dialog::dismiss)
                .show());

        RxView.clicks(authorizationExample).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> TipsDialog
                .newDialog(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setTips(R.string.find_account_authorization_content)
                .setImageView(R.drawable.customer_find_account_authorization_example)
                .setButton(R.string.epassport_i_know, Dialog::dismiss)
                .show());

        // Going back is left entirely to the host through stepListener; no field is cleared here.
        RxView.clicks(preBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid ->  {
            if (stepListener != null) {
                stepListener.onPrevious();
            }
        });
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> submit());

        // Both image views share one bottom-sheet dialog; the request code passed here decides
        // which view receives the result.
        licenseImage.setOnAddClickListener(() -> takePhotoOrSelectImage(LICENSE_REQUEST_CODE));

        authorizationImage.setOnAddClickListener(() -> takePhotoOrSelectImage(AUTHORIZATION_REQUEST_CODE));

        // Ties codeDownButton's state to the text of the phone input through StateObservable.
        StateObservable.assemble()
                .appendTextView(informationPhone.getEditText())
                .subscribe(codeDownButton);
    }

    private void submit() {
        // Legal-person fields are checked before the rest, and both checks show the same toast, so
        // the message does not say which group is incomplete.
        String name = informationName.getText();
        String crad = informationCrad.getText();
        String phone = informationPhone.getText().replace(" ","");
        String authCode = informationAuthCode.getText();
        String legalName = "";
        String legalCrad = "";

        if (!FindAccountViewModelManager.getHideLegalPersonInfo(getFragmentActivity())) {
            legalName = legalPersonName.getText();
            legalCrad = legalPersonCrad.getText();
            if (TextUtils.isEmpty(legalName) || TextUtils.isEmpty(legalCrad)) {
                ToastUtil.showCenterToast(getContext(), "请完善用户信息");
                return;
            }
        }


        // The phone number is checked and sent with spaces stripped, as for the SMS request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(crad) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(authCode)
                || licenseImage.getUploadImage() == null || authorizationImage.getUploadImage() == null) {
            // Both images must have an upload result, so a picture that is still uploading or
            // failed blocks the submit.
            ToastUtil.showCenterToast(getContext(), "请完善用户信息");
            return;
        }
        // The phone is sent without spaces, matching the number used for the SMS code, and
        // interCode is whatever the dropdown last set.
        iPresenter.submitVerifiyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), legalName, legalCrad, name, crad, interCode, phone, authCode, licenseImage.getUploadImage(), authorizationImage.getUploadImage());
    }

    /**
     * 检查必要的权限
     *
     * @param select      选择拍照或者选择图片
     * @param requestCode requestCode
     */
    private void checkNecessaryPermissions(final int select, final int requestCode) {
        // On success the chosen action runs and the bottom sheet closes. On refusal a settings
        // prompt is shown, created once and reused, and it is not shown again while already
        // visible.
        String[] PERMISSIONS = {"Storage", "Camera"};
        EpPermissionUtils.getInstance().request(getActivity(), "YOUR_PRIVACY_TOKEN", new EpPermissionUtils.PermissionResult() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // Any other select value does nothing and leaves the dialog open.
                    if (select == TAKE_PHOTO) {
                        takePhoto(requestCode);
                        dialog.dismiss();
                    } else if (select == TAKE_IMAGE) {
                        selectImage(requestCode);
                        dialog.dismiss();
                    }
                } else {
                    if (setting == null) {
                        setting = new PermissionSetting(getActivity(), true);
                    }
                    if (!setting.isDialogVisible()) {
                        setting.showSetting("", "");
                    }
                }
            }

            @Override
            public void onStepResult(String permission, boolean result) {

            }
        }, PERMISSIONS);
    }

    /**
     * 底部选择对话框
     *
     * @param requestCode requestCode
     */
    private void takePhotoOrSelectImage(final int requestCode) {
        // The dialog is built once and kept. The click listeners are rebound on every call, so the
        // same sheet carries the request code of whichever view was tapped last.
        if (dialog == null) {
            dialog = new BottomSheetDialog(getContext());
            dialog.setContentView(R.layout.dialog_take_phote_select_image);
        }

        View takePhoto = dialog.findViewById(R.id.take_photo);
        if (takePhoto != null) {
            takePhoto.setOnClickListener(view -> checkNecessaryPermissions(TAKE_PHOTO, requestCode));
        }
        View selectImage = dialog.findViewById(R.id.select_image);
        if (selectImage != null) {
            selectImage.setOnClickListener(view -> checkNecessaryPermissions(TAKE_IMAGE, requestCode));
        }
        dialog.show();
    }

    private void selectImage(int requestCode) {
        // The gallery result comes back with the view's own code (2 or 3), so onActivityResult
        // uses it directly.
        Intent selectImages = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(selectImages, requestCode);
    }

    private void takePhoto(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            currentRequestCode = requestCode;
            // The file name comes from the target code, so a license photo is saved as "2.png" and
            // an authorization photo as "3.png"; taking another photo for the same view overwrites
            // it.
            String imageFileName = requestCode + ".png";
            File photoFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageFileName);
            currentPhotoPath = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, EPassportProviderUtils.getFileUri(photoFile));
            // Launched with TAKE_PHOTO_CODE rather than the view's code; the real target is kept
            // in currentRequestCode.
            startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves the view unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        // For a camera result the saved path and target are restored. For example, a license photo
        // returns code 4, giving path …/2.png and code 2, which selects licenseImage.
        if (requestCode == TAKE_PHOTO_CODE) {
            path = currentPhotoPath;
            requestCode = currentRequestCode;
        } else if (data != null) {
            Uri uri = data.getData();
            path = ImageFileUtils.getPath(getContext(), uri, "YOUR_PRIVACY_TOKEN");
            if (TextUtils.isEmpty(path)) {
                return;
            }
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        //大小不能超过10M
        if (file.length() >= 10485760L) {
            ToastUtil.showCenterToast(getContext(), "上传图片大小不能超过10M");
            return;
        }
        // An unknown code maps to a null view, and uploadImageRequest then does nothing.
        uploadImageRequest(getViewFromRequestCode(requestCode), file);
    }

    private void uploadImageRequest(ImageUploadView imageUploadView, File file) {
        if (imageUploadView == null || file == null) {
            return;
        }
        // The view switches to its uploading state before the request starts; the presenter
        // reports the outcome through onUploadImageSuccess or onUploadImageFailed.
        imageUploadView.updateView(ImageUploadView.State.UPLOADING, null);
        iPresenter.uploadImage(imageUploadView, file);
    }

    private ImageUploadView getViewFromRequestCode(int requestCode) {
        switch (requestCode) {
            case LICENSE_REQUEST_CODE:
                return licenseImage;
            case AUTHORIZATION_REQUEST_CODE:
                return authorizationImage;
        }

        return null;
    }

    /**
     * Returns null once the fragment is detached, so callers that pass it on run with no activity.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onSubmitVerifiyInfoFailed(Throwable e) {
        // Only ServerException is handled; any other error ends the request without a message.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // This error code is treated as a reason to move on: the host advances to its next
            // step and this fragment is popped. Without a stepListener nothing happens.
            if (serverException.getErrorCode() == CustomerFindConstants.VERFICATION_BIND_PHONE_CODE) {
                if (stepListener != null) {
                    stepListener.onNext();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
            }
            // Every server error is reported to the tracking call with its code, including the one
            // that advances the step.
            CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3pv5vg29_mc", serverException.code);
        }
    }

    @Override
    public void onSendCustomerSmsCodeSuccess() {
        // The toast is skipped when the fragment is detached, but the countdown still starts if
        // the button exists.
        if (getContext() != null) {
            ToastUtil.showCenterToast(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (codeDownButton != null) {
            // The countdown starts only after the server accepts the request, so a failed send
            // leaves the button ready to tap again.
            codeDownButton.startTicker();
        }
    }

    @Override
    public void onSendCustomerSmsCodeFailed(Throwable e) {
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) e).getErrorMsg());
        }
    }

    @Override
    public void onUploadImageSuccess(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo) {
    }

    @Override
    public void onUploadImageFailed(ImageUploadView imageUploadView, Throwable e) {
        // Only server errors get a toast; the view's own state is left to the presenter.
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), "图片上传失败，请重试");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to this screen is counted again.
        CustomerPointUtils.onMVBuriedPoint(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_4qgksszk_mv");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes an open country-code list so it does not outlive the screen.
        if (interCodeDropDown != null) {
            interCodeDropDown.hideDropdown();
        }
        // Pending download messages are dropped so a finished download cannot open the viewer
        // after the fragment is destroyed; then the presenter is released.
        handler.removeMessages(DOWNLOAD_IMAGE);
        iPresenter.onDestroy();
    }

}
