/*
 * Backs the qualification submission screen with three server requests: a multipart image upload,
 * business-licence recognition from an uploaded file URL, and the final qualification submit after
 * checking the required files for each customer type. Each request subscribes on the io scheduler,
 * delivers on the main thread and reports to the ISubmitQualificationView given at construction.
 * Every Subscription goes into one shared CompositeSubscription, which onDestroy clears so that
 * pending requests stop calling back after the view is gone.
 */
package com.meituan.epassport.manage.customer.qualification;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.GsonUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.Constants;
import com.meituan.epassport.manage.customer.model.CustomerTo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customer.view.ImageUploadView;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SubmitQualificationPresenter implements ISubmitQualificationPresenter {

    private final ISubmitQualificationView iView;
    /**
     * Holds every in-flight request; clear() in onDestroy unsubscribes them all but, unlike
     * unsubscribe(), leaves the composite able to accept later adds.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    public SubmitQualificationPresenter(ISubmitQualificationView iView) {
        this.iView = iView;
    }

    @Override
    public void uploadImage(final ImageUploadView imageUploadView, File file) {
        RequestBody requestBody = RequestBodyBuilder.build(file, "multipart/form-data");
        // Sends the file under the form field "file", with the file's own name as the part's
        // filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // Once the result has passed RxTransformer.handleResumeResult, the widget moves to
        // UPLOADING on subscribe, then to SUCCEED with the returned file or to FAILED with null.
        Subscription subscription = ManagerApiService.getInstance().uploadFile(part)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> imageUploadView.updateView(ImageUploadView.State.UPLOADING, null))
                .subscribe(response -> {
                    // The view callback runs before the widget state change, in both the success
                    // and the failure path.
                    iView.onUploadImageSuccess(imageUploadView, response.getData().getFile());
                    imageUploadView.updateView(ImageUploadView.State.SUCCEED, response.getData().getFile());
                }, e -> {
                    iView.onUploadImageFailed(imageUploadView, e);
                    imageUploadView.updateView(ImageUploadView.State.FAILED, null);
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 识别营业执照
     */
    @Override
    public void recognizeLicense(String accountId, String licenseFileUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("url", licenseFileUrl);
        // Loading is shown on subscribe and hidden in both the success and the error path before
        // the view callback, so the spinner does not stay up after either outcome.
        Subscription subscription = ManagerApiService.getInstance().recognizeLicense(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onRecognizeSuccess(response.getData());
                }, e -> {
                    iView.hideLoading();
                    iView.onRecognizeFailed(e);
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void submit(String accountId, String requestCode, String responseCode, @NonNull CustomerTo customer, int customerType, String password, UploadFileInfo.FileInfo changeBookInfo, UploadFileInfo.FileInfo leaderIdCopyInfo, UploadFileInfo.FileInfo agentIdCopyInfo, UploadFileInfo.FileInfo livePhotoInfo, UploadFileInfo.FileInfo license, boolean resetPassword) {
        // Personal customers need a live photo. Enterprise customers need a licence plus a
        // non-empty legal person name, licence number and name. Any other customerType skips this
        // switch; failing any check shows a toast and sends no request.
        switch (customerType) {
            case Constants.PERSONAL_TYPE:
                if (livePhotoInfo == null) {
                    showCompleteError();
                    return;
                }
                break;
            case Constants.ENTERPRISE_TYPE:
                if (license == null) {
                    showCompleteError();
                    return;
                }
                if (TextUtils.isEmpty(customer.getLegalPersonName()) || TextUtils.isEmpty(customer.getLicenseNo()) ||
                        TextUtils.isEmpty(customer.getName())) {
                    showCompleteError();
                    return;
                }
                break;
        }

        // These three files are required whatever the customer type.
        if (changeBookInfo == null || leaderIdCopyInfo == null || agentIdCopyInfo == null) {
            showCompleteError();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);
        // customerType is sent as a string, while resetPassword below keeps its boolean value in
        // the Object map.
        params.put("customerType", String.valueOf(customerType));
        // The password key is left out entirely when the password is null or empty.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        params.put("changeBookId", changeBookInfo.getFileId());
        params.put("changeBookUrl", changeBookInfo.getFileUrl());

        // fileUrls and fileIds are parallel lists in the order leader copy, agent copy, then the
        // type-specific file. For an enterprise this gives three entries each, ending with the
        // licence, and both lists are sent as JSON strings.
        List<String> fileUrls = new ArrayList<>();
        List<String> fileIds = new ArrayList<>();
        fileUrls.add(leaderIdCopyInfo.getFileUrl());
        fileUrls.add(agentIdCopyInfo.getFileUrl());
        fileIds.add(leaderIdCopyInfo.getFileId());
        fileIds.add(agentIdCopyInfo.getFileId());

        // livePhotoInfo and license are non-null here, because the switch above already returned
        // for a missing one.
        if (customerType == Constants.PERSONAL_TYPE) {
            fileUrls.add(livePhotoInfo.getFileUrl());
            fileIds.add(livePhotoInfo.getFileId());
        } else if (customerType == Constants.ENTERPRISE_TYPE) {
            fileUrls.add(license.getFileUrl());
            fileIds.add(license.getFileId());
            // The serialized customer object is attached only for enterprise customers.
            params.put("customerTO", GsonUtil.toJson(customer));
        }
        params.put("fileIds", GsonUtil.toJson(fileIds));
        params.put("fileUrls", GsonUtil.toJson(fileUrls));
        params.put("resetPassword", resetPassword);

        Subscription subscription = ManagerApiService.getInstance().infoSubmit(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(response -> {
                    iView.hideLoading();
                    iView.onSubmitSuccess();
                }, e -> {
                    iView.hideLoading();
                    iView.onSubmitFailed(e);
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Shared by every failed completeness check in submit.
     */
    private void showCompleteError() {
        ToastUtil.showCenterToast(iView.getFragmentActivity(), "请完善用户信息");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        compositeSubscription.clear();
    }

}
