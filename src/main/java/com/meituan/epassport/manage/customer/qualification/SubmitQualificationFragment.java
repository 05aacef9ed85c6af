/*
 * Runs one step of a customer verification flow. It shows the account's login, name and phone as
 * read-only fields, collects identity, license and application photos from the camera or gallery,
 * uploads each photo through the presenter, and finally submits the form. onAttach takes the host
 * as the step callback, onCreate builds the presenter, and onViewCreated then finds the views,
 * fills in the data and wires the listeners, in that order. Tapping a photo slot opens a bottom
 * sheet, then a permission check, then a camera or gallery intent. onActivityResult maps the
 * result back to its slot and starts the upload. The presenter reports back through the
 * ISubmitQualificationView callbacks at the bottom.
 */
package com.meituan.epassport.manage.customer.qualification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.EPassportProviderUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.Constants;
import com.meituan.epassport.manage.customer.OnCustomerStepCallBack;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;
import com.meituan.epassport.manage.utils.EpPermissionUtils;
import com.meituan.epassport.manage.utils.ImageFileUtils;
import com.meituan.epassport.manage.utils.PermissionSetting;
import com.meituan.epassport.manage.utils.download.ImageDownloadTask;
import com.squareup.okhttp.HttpUrl;

import java.io.File;

public class SubmitQualificationFragment extends BaseFragment implements ISubmitQualificationView {
    /**
     * Codes 10 to 14 each name one photo slot. They are the request code for gallery picks, they
     * key getViewFromRequestCode, and they form the camera file name.
     */
    private static final int IDCARD_FRONT_REQUEST_CODE = 10;
    private static final int IDCARD_BACK_REQUEST_CODE = 11;
    private static final int IDCARD_HAND_REQUEST_CODE = 12;
    private static final int LICENSE_REQUEST_CODE = 13;
    private static final int APPLY_REQUEST_CODE = 14;
    /**
     * TAKE_IMAGE and TAKE_PHOTO are not request codes; they only tell checkNecessaryPermissions
     * which action to start once permission is granted.
     */
    private static final int TAKE_IMAGE = 1;
    private static final int TAKE_PHOTO = 0;
    /**
     * All camera captures share this one request code, so the target slot travels separately in
     * currentRequestCode.
     */
    private static final int TAKE_PHOTO_CODE = 15;

    // token for the permission and file access helpers
    private static final String PERMISSION_TOKEN = "YOUR_PERMISSION_TOKEN";
    // application paper to be downloaded as pdf
    private static final String APPLY_PAPER_URL = "https://storage.example/epassport-account-default-bucket/769b71e6-b47c-4595-8ab7-c38c75fef523?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=4738317552&Signature=YOUR_SIGNATURE&filename=%E8%B4%A6%E5%8F%B7%E7%BB%91%E5%AE%9A%E6%89%8B%E6%9C%BA%E5%8F%B7%E5%8F%98%E6%9B%B4%E7%94%B3%E8%AF%B7%E4%B9%A6.pdf";

    /**
     * Set in takePhoto just before the camera starts and read back in onActivityResult when
     * requestCode is TAKE_PHOTO_CODE.
     */
    private String currentPhotoPath;
    /**
     * The slot code, from 10 to 14, for the photo being taken, restored into requestCode after the
     * camera returns.
     */
    private int currentRequestCode;
    private OnCustomerStepCallBack stepListener;
    private ISubmitQualificationPresenter iPresenter;

    private TextView preBtn;
    private TextView nextBtn;

    private CustomerFormEditText loginView;
    private CustomerFormEditText nameView;
    private CustomerFormEditText phoneNumView;
    private TextView firstImageTitle;
    private ImageUploadView handIdCardImage;
    private ImageUploadView licenseImage;
    private ImageUploadView idCardFrontImage;
    private ImageUploadView idCardBackImage;
    private ImageUploadView applyImage;
    private LinearLayout enterpriseLayout;
    private CustomerFormEditText enterpriseName;
    private CustomerFormEditText enterprisePerson;
    private CustomerFormEditText enterpriseNum;

    private TextView downloadApplyPaperText;

    private String phone;
    private String login;
    private String customerName;

    // request data;
    private int submitType;
    private String accountId;
    private String requestCode;
    /**
     * These three fields are loaded in initData and passed unchanged to the presenter's submit
     * call.
     */
    private String responseCode;

    /**
     * Created on the first denial and reused, so isDialogVisible can stop a second settings prompt
     * from stacking on one already shown.
     */
    private PermissionSetting setting;
    /**
     * One bottom sheet serves all five slots; takePhotoOrSelectImage rebinds its buttons on every
     * open.
     */
    private BottomSheetDialog dialog;

    /**
     * Receives the messages posted by ImageDownloadTask; only the browse-file message is handled,
     * by opening the "uri" from its data bundle in a PDF viewer.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == ImageDownloadTask.MESSAGE_BROWSE_FILE) {
                Bundle data = msg.getData();
                if (data == null) return;
                // Any exception is swallowed, so a missing or bad uri, or no app able to show
                // PDFs, leaves the screen as it was instead of crashing.
                try {
                    Uri doFile = (Uri) data.get("uri");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Grants the viewer read access to the uri, which it needs when the download
                    // is exposed as a content uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(doFile, "application/pdf");
                    startActivity(intent);
                } catch (Exception ignore) {
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so listeners and callbacks can always reach it; it is
        // released in onDestroy.
        iPresenter = new SubmitQualificationPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_submit_qualification_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored values each time the fragment resumes. By then onViewCreated has
        // already run initData, so the fields are not null.
        setEditText();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the title when the fragment is shown again through hide and show, because other
        // steps may have changed it.
        if (!hidden) {
            getActivity().setTitle("提交认证材料");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("提交认证材料");
        // initData and initListener both use views found here, so this call must come first.
        initView(view);
        initData();
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerStepCallBack, or this cast throws
        // ClassCastException.
        stepListener = (OnCustomerStepCallBack) context;
    }

    /**
     * 检查选择图片时的必要权限
     */
    private void checkNecessaryPermissions(final int select, final int requestCode) {
        String[] permissions = new String[]{"Storage", "Camera"};
        EpPermissionUtils.getInstance().request(getActivity(), PERMISSION_TOKEN, new EpPermissionUtils.PermissionResult() {
            @Override
            public void onResult(boolean result) {
                if (result) {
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
            public void onStepResult(String permission, boolean isGrantedNow) {
            }
        }, permissions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1000);
        // Lets the presenter release its work when the fragment is destroyed.
        iPresenter.onDestroy();
    }

    private void setEditText() {
        nameView.setText(customerName);
        loginView.setText(login);
        phoneNumView.setText(phone);
    }

    private void initView(View view) {
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        preBtn.setTextColor(BizThemeManager.THEME.getThemeColor());
        // SRC_IN paints the theme color over the button background while keeping the background's
        // own shape and transparency.
        nextBtn.getBackground().setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
        loginView = view.findViewById(R.id.manager_account);
        nameView = view.findViewById(R.id.customer_name);
        phoneNumView = view.findViewById(R.id.change_phone_num);
        firstImageTitle = view.findViewById(R.id.first_image_title);
        handIdCardImage = view.findViewById(R.id.hand_idcard_image);
        licenseImage = view.findViewById(R.id.license_image);
        idCardFrontImage = view.findViewById(R.id.idcard_front_image);
        idCardBackImage = view.findViewById(R.id.idcard_back_image);
        applyImage = view.findViewById(R.id.apply_image);
        enterpriseLayout = (LinearLayout) view.findViewById(R.id.enterprise_layout);
        enterpriseName = view.findViewById(R.id.enterprise_name);
        enterprisePerson = view.findViewById(R.id.enterprise_person_name);
        enterpriseNum = view.findViewById(R.id.license_num);
        downloadApplyPaperText = view.findViewById(R.id.down_load_apply_paper);
        downloadApplyPaperText.setTextColor(BizThemeManager.THEME.getThemeColor());
    }

    private void initData() {
        // Every value is read from CustomerViewModelManager for the host activity, so earlier
        // steps must have stored them there.
        accountId = CustomerViewModelManager.getAccountId(getActivity());
        requestCode = CustomerViewModelManager.getRequestCode(getActivity());
        responseCode = CustomerViewModelManager.getResponseCode(getActivity());
        submitType = CustomerViewModelManager.getCheckType(getActivity());
        phone = CustomerViewModelManager.getPhone(getActivity());
        login = CustomerViewModelManager.getLogin(getActivity());
        customerName = CustomerViewModelManager.getCustomerName(getActivity());
        nameView.setText(customerName);
        loginView.setText(login);
        phoneNumView.setText(phone);
        // Personal mode shows the hand-held ID slot. Enterprise mode shows the license slot and
        // the enterprise fields instead. Any other submitType leaves the visibility as the layout
        // sets it.
        if (submitType == Constants.PERSONAL_TYPE) {
            firstImageTitle.setText("手持身份证照片");
            handIdCardImage.setVisibility(View.VISIBLE);
            licenseImage.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.GONE);
            enterpriseNum.setVisibility(View.GONE);
        } else if (submitType == Constants.ENTERPRISE_TYPE) {
            firstImageTitle.setText("提交证明材料");
            handIdCardImage.setVisibility(View.GONE);
            licenseImage.setVisibility(View.VISIBLE);
            enterpriseLayout.setVisibility(View.VISIBLE);
            enterpriseNum.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // Making the fields unfocusable keeps these prefilled values read-only.
        loginView.getEditText().setFocusable(false);
        nameView.getEditText().setFocusable(false);
        phoneNumView.getEditText().setFocusable(false);
        handIdCardImage.setOnAddClickListener(() -> takePhotoOrSelectImage(IDCARD_HAND_REQUEST_CODE));
        licenseImage.setOnAddClickListener(() -> takePhotoOrSelectImage(LICENSE_REQUEST_CODE));
        // Only a successful license upload triggers recognition. Its result comes back through
        // onRecognizeSuccess, which fills the three enterprise fields.
        licenseImage.setOnLoadSuccessListener(fileInfo -> iPresenter.recognizeLicense(accountId, fileInfo));
        idCardFrontImage.setOnAddClickListener(() -> takePhotoOrSelectImage(IDCARD_FRONT_REQUEST_CODE));
        idCardBackImage.setOnAddClickListener(() -> takePhotoOrSelectImage(IDCARD_BACK_REQUEST_CODE));
        applyImage.setOnAddClickListener(() -> takePhotoOrSelectImage(APPLY_REQUEST_CODE));
        downloadApplyPaperText.setOnClickListener(v -> {
            // The download starts only if the address is non-empty and OkHttp's HttpUrl can parse
            // it; otherwise the click does nothing.
            if (!TextUtils.isEmpty(APPLY_PAPER_URL) && HttpUrl.parse(APPLY_PAPER_URL) != null) {
                ToastUtil.showCenterToast(getContext(), "开始下载");
                // The task reports back through the handler, which opens the finished file.
                ImageDownloadTask task = new ImageDownloadTask(getContext(), handler, "pdf");
                task.execute(APPLY_PAPER_URL);
            }
        });
        preBtn.setOnClickListener(v -> {
            if (stepListener != null) {
                stepListener.onPrevious();
            }
        });
        nextBtn.setOnClickListener(v -> submit());
    }

    private void takePhotoOrSelectImage(final int requestCode) {
        // The sheet is built once on first use; later calls only reattach the listeners.
        if (dialog == null) {
            dialog = new BottomSheetDialog(getContext());
            dialog.setContentView(R.layout.dialog_take_phote_select_image);
        }
        View view = dialog.findViewById(R.id.take_photo);
        // Rebinding on every open makes the lambdas capture the slot just tapped. For example,
        // opening from the license slot and then from the apply slot leaves the buttons bound to
        // 14.
        if (view != null)
            view.setOnClickListener(v -> checkNecessaryPermissions(TAKE_PHOTO, requestCode));
        View imageSelect = dialog.findViewById(R.id.select_image);
        if (imageSelect != null)
            imageSelect.setOnClickListener(v -> checkNecessaryPermissions(TAKE_IMAGE, requestCode));
        dialog.show();
    }

    /**
     * 按照requestCode 选择图片
     *
     * @param requestCode requestCode
     */
    private void selectImage(int requestCode) {
        // ACTION_PICK on external image media returns the chosen image's uri in the result intent,
        // under the slot's own request code.
        Intent selectPosition = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(selectPosition, requestCode);
    }

    private void takePhoto(int requestCode) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile;
        // Nothing happens when no app can handle image capture, so the sheet stays open.
        if (takePhotoIntent.resolveActivity(getContext().getPackageManager()) != null) {
            currentRequestCode = requestCode;
            // The file name comes from the slot, e.g. "13.png" for the license. Retaking a photo
            // for the same slot writes to the same file in the app's external Pictures folder.
            String imageFileName = requestCode + ".png";
            photoFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageFileName);
            currentPhotoPath = photoFile.getAbsolutePath();
            // The camera writes the full image to this uri, so the result intent carries no data;
            // the path comes from currentPhotoPath instead.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, EPassportProviderUtils.getFileUri((photoFile)));
            startActivityForResult(takePhotoIntent, TAKE_PHOTO_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored and the slot keeps its previous state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == TAKE_PHOTO_CODE) {
            path = currentPhotoPath;
            requestCode = currentRequestCode;
        } else if (data != null) {
            Uri uri = data.getData();
            path = ImageFileUtils.getPath(getContext(), uri, PERMISSION_TOKEN);
            if (TextUtils.isEmpty(path)) {
                return;
            }
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A file that does not exist reports a
        // length of 0, so it passes this check.
        if (file.length() >= 10 * 1024 * 1024) {
            ToastUtil.showCenterToast(getContext(), "上传图片大小不能超过10M");
            return;
        }
        // An unknown request code maps to null, and uploadImageRequest then returns without doing
        // anything.
        ImageUploadView imageUploadView = getViewFromRequestCode(requestCode);
        //更新状态
        uploadImageRequest(imageUploadView, file);
    }

    private ImageUploadView getViewFromRequestCode(int requestCode) {
        switch (requestCode) {
            case IDCARD_FRONT_REQUEST_CODE:
                return idCardFrontImage;
            case IDCARD_BACK_REQUEST_CODE:
                return idCardBackImage;
            case IDCARD_HAND_REQUEST_CODE:
                return handIdCardImage;
            case LICENSE_REQUEST_CODE:
                return licenseImage;
            case APPLY_REQUEST_CODE:
                return applyImage;
            default:
                return null;
        }
    }

    private void uploadImageRequest(ImageUploadView imageUploadView, File file) {
        if (imageUploadView == null || file == null) {
            return;
        }
        // The slot is marked as uploading before the presenter starts, so the user sees progress
        // at once.
        imageUploadView.updateView(ImageUploadView.State.UPLOADING, null);
        iPresenter.uploadImage(imageUploadView, file);
    }

    private void submit() {
        // The enterprise fields are read even in personal mode, when they are hidden.
        CustomerTo customerTo = new CustomerTo(enterpriseName.getText(), enterprisePerson.getText(), enterpriseNum.getText());
        String password = CustomerViewModelManager.getPassword(getActivity());
        // Each slot passes its uploaded image from getUploadImage. The last argument is true only
        // when the flow's work type is FORGET_PASSWORD.
        iPresenter.submit(accountId, requestCode, responseCode, customerTo, submitType, password, applyImage.getUploadImage(), idCardFrontImage.getUploadImage(), idCardBackImage.getUploadImage(), handIdCardImage.getUploadImage(), licenseImage.getUploadImage(), CustomerViewModelManager.getWorkType(getActivity()) == WorkType.FORGET_PASSWORD);
    }

    //-----------------View Interface---------------------

    @Override
    public void onUploadImageSuccess(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo) {
    }

    @Override
    public void onUploadImageFailed(ImageUploadView imageUploadView, Throwable e) {
        // Only server errors show a toast; any other failure is silent here.
        if (e instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), "图片上传失败，请重试");
        }
    }

    @Override
    public void onRecognizeSuccess(RecognizeLicenseInfo recognizeLicenseInfo) {
        // A null result leaves the enterprise fields as they are.
        if (recognizeLicenseInfo == null) {
            return;
        }
        enterpriseName.setText(recognizeLicenseInfo.getName());
        enterprisePerson.setText(recognizeLicenseInfo.getLegalPerson());
        enterpriseNum.setText(recognizeLicenseInfo.getNumber());
    }

    @Override
    public void onRecognizeFailed(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // The server's message is shown when present; otherwise a generic recognition-failed
            // toast appears.
            if (TextUtils.isEmpty(serverException.getErrorMsg())) {
                ToastUtil.showCenterToast(getContext(), "识别失败！");
            } else {
                ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
            }
        }
    }

    @Override
    public void onSubmitSuccess() {
        if (stepListener != null) {
            // The host receives the name "CheckingFragment" and is expected to move to that step.
            stepListener.onNext("CheckingFragment");
        }
    }

    @Override
    public void onSubmitFailed(Throwable e) {
        // Only server errors go to the host's verifyInformation, with the exception passed along;
        // other errors are dropped.
        if (e instanceof ServerException) {
            if (stepListener != null) {
                stepListener.verifyInformation(e);
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Gives the presenter the host activity through the view interface.
        return getActivity();
    }

    @Override
    public void showLoading() {
        // showProgress comes from BaseFragment; true shows the progress indicator and false, in
        // hideLoading, hides it.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
