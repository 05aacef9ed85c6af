/*
 * Runs the face-verification step of account recovery, sitting between a page view and
 * FindAccountVerficationFacePresenter. A request is started with the account id and find category
 * from FindAccountViewModelManager, optionally adding the legal person's name and ID number. The
 * face check is entered through the failure path: when the server rejects that request with
 * VERFICATION_FACE_CODE, a YodaConfirm session starts with the error's request code. Its result
 * codes are then submitted through the presenter, and a submit failure with
 * VERFICATION_BIND_PHONE_CODE is reported to the view as success.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customerv2.CustomerFindConstants;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

public class FindAccountVerficationFaceManage implements IFindAccountVerficationFaceView {

    private IFindAccountVerficationFacePresenter iPresenter;
    private IFindAccountVerficationFaceManageView iView;

    /**
     * These are kept so the asynchronous Yoda callback can resend the same name and ID number.
     * They hold whatever evokeLegalPersonFaceVerify stored last and stay null if only
     * evokePersonFaceVerify was called.
     */
    private String legalPersonName;
    private String legalPersonIDNumber;

    public FindAccountVerficationFaceManage(IFindAccountVerficationFaceManageView view) {
        iView = view;
        init();
    }

    private void init() {
        iPresenter = new FindAccountVerficationFacePresenter(this);
    }

    /**
     * Sends only the account id and find category, leaving the stored name and ID number
     * unchanged.
     */
    public void evokePersonFaceVerify() {
        iPresenter.getFaceFindVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity())
                , FindAccountViewModelManager.getFindCategory(getFragmentActivity()));
    }

    public void evokeLegalPersonFaceVerify(String legalPersonName, String legalPersonIDNumber) {
        this.legalPersonName = legalPersonName;
        this.legalPersonIDNumber = legalPersonIDNumber;
        iPresenter.getFaceFindVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity())
                , FindAccountViewModelManager.getFindCategory(getFragmentActivity()), this.legalPersonName
                , this.legalPersonIDNumber);
    }

    @Override
    public void onGetFaceFindVerifyFailed(Throwable throwable) {
        // Throwables that are not a ServerException are dropped here with no message and no
        // tracking event.
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            if (exception.getErrorCode() == CustomerFindConstants.VERFICATION_FACE_CODE) {
                try {
                    // startConfirm may throw, so the catch shows the same error toast as the Yoda
                    // error callback.
                    YodaConfirm.getInstance(getFragmentActivity(), new YodaResponseListener() {

                        @Override
                        public void onYodaResponse(String requestCode, String responseCode) {
                            // Yoda's request and response codes are submitted with the account id
                            // and category, which are read from the activity again when the
                            // callback runs.
                            iPresenter.submitVerifiyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity())
                                    , FindAccountViewModelManager.getFindCategory(getFragmentActivity()), legalPersonName
                                    , legalPersonIDNumber, requestCode, responseCode);
                        }

                        @Override
                        public void onCancel(String s) {
                            ToastUtil.showCenterToast(getFragmentActivity(), "取消人脸验证");
                        }

                        @Override
                        public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                            ToastUtil.showCenterToast(getFragmentActivity(), "人脸验证异常");
                        }
                    }).startConfirm(((ServerException) throwable).getRequestCode());
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getFragmentActivity(), "人脸验证异常");
                }
            } else {
                ToastUtil.showCenterToast(getFragmentActivity(), exception.getErrorMsg());
            }
            // Reports the server error code for every ServerException, whether or not it led to
            // face verification.
            CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252051", "c_merchant_040rjogi",
                    "b_merchant_o25s5p8l_mc", exception.code);
        }

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return iView.getFragmentActivity();
    }

    @Override
    public void showLoading() {
        iView.showLoading();
    }

    @Override
    public void hideLoading() {
        iView.hideLoading();
    }

    @Override
    public void onSubmitVerifiyInfoFailed(Throwable throwable) {
        // Any other server error code is shown as a toast, and throwables that are not a
        // ServerException are ignored.
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            if (serverException.getErrorCode() == CustomerFindConstants.VERFICATION_BIND_PHONE_CODE) {
                iView.onSubmitVerifiyInfoSuccess();
            } else {
                ToastUtil.showCenterToast(getFragmentActivity(), serverException.getErrorMsg());
            }
        }
    }


}
