/*
 * Screen step that verifies account ownership with an electronic business licence. The next button
 * calls getTelicenseFindVerify; a ServerException with the e-licence code carries a QR code, whose
 * sequence is stored before a WeChat mini program opens. On resume with that flag set, the
 * fragment calls getELicense; success submits the sequence through submitVerifiyInfo, and a
 * specific failure code shows a dialog to retry or restart. The host activity must implement
 * OnCustomerFindStepCallBack. The presenter and the mini program delegate are created in onCreate
 * and destroyed in onDestroy.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.ElicenseQrCode;
import com.meituan.epassport.base.thirdparty.miniprogram.EPassportWXMiniProgramPresentDelegate;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.ui.basedialog.BaseDialog;
import com.meituan.epassport.base.ui.basedialog.ButtonStyle;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customerv2.CustomerFindConstants;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationTelicenseFragment extends BaseFragment implements
        IFindAccountVerficationTelicenseView, IEPassportWXMiniProgramView {
    /**
     * Set from the host activity in onAttach; null checks guard navigation in case it is missing.
     */
    private OnCustomerFindStepCallBack stepListener;

    private TextView preBtn;
    private TextView nextBtn;

    private IFindAccountVerficationTelicensePresenter iPresenter;

    private BaseDialog dialog;

    /**
     * Sequence from the last QR code received, reused by getELicense and submitVerifiyInfo; it
     * stays null until the e-licence error code arrives with a QR code.
     */
    private String sequence;

    private IEPassportWXMiniProgramPresenter miniProgramPresenter;

    /**
     * True only between opening the mini program and a successful getELicense, so onResume
     * re-queries the licence just after the user returns from that flow.
     */
    private boolean isELicenseVerifiy = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iPresenter = new FindAccountVerficationTelicensePresenter(this);
        miniProgramPresenter = new EPassportWXMiniProgramPresentDelegate(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_license_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement OnCustomerFindStepCallBack.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    private void initView(View view) {
        preBtn = (TextView) view.findViewById(R.id.pre_btn);
        nextBtn = (TextView) view.findViewById(R.id.next_btn);
    }

    private void initListener() {
        // throttleFirst keeps only the first click in each one-second window, so fast taps cannot
        // fire duplicate navigation or requests.
        RxView.clicks(preBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (stepListener != null) {
                        stepListener.onPrevious();
                    }
                });
        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    // Account id and find category are read from the activity-scoped view model at
                    // click time, so they reflect earlier steps of the flow.
                    iPresenter.getTelicenseFindVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()));

                    CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");
                });
    }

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
        // Errors that are not ServerException are dropped silently here; the presenter has already
        // hidden loading.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // 2002: verification passed, move on to the next step
            if (serverException.getErrorCode() == CustomerFindConstants.VERFICATION_BIND_PHONE_CODE) {
                if (stepListener != null) {
                    stepListener.onNext();
                    // The step listener advances the flow first, then this fragment is popped so
                    // going back does not return to it.
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
            }
        }
    }

    @Override
    public void onGetTelicenseFindVerifyFailed(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Only this code means the server wants e-licence verification; its exception data is
            // expected to carry the QR code details.
            if (serverException.getErrorCode() == CustomerFindConstants.VERFICATION_ELICENSE_CODE) {
                ElicenseQrCode elicenseQrCode = serverException.getExceptionData().getElicenseQrCode();
                if (elicenseQrCode != null) {
                    sequence = elicenseQrCode.getSequence();
                    // The flag is set before leaving for the mini program so that onResume,
                    // running when the user comes back, triggers getELicense.
                    isELicenseVerifiy = true;
                    miniProgramPresenter.opeanWXMiniProgram(elicenseQrCode.getMiniProgramId(), elicenseQrCode.getQrCodeStr(), 0);
                } else {
                    ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
                    isELicenseVerifiy = false;
                }
            } else {
                ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
                isELicenseVerifiy = false;
            }
        }
    }

    @Override
    public void onGetELicenseSuccess() {
        // The flag is cleared before submitting, so a later onResume does not query the licence
        // again for the same sequence.
        isELicenseVerifiy = false;
        iPresenter.submitVerifiyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()), sequence);
    }

    @Override
    public void onGetELicenseFailed(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // A failed getELicense does not clear isELicenseVerifiy, so every later resume retries
            // the licence query with the same sequence.
            if (serverException.getErrorCode() == CustomerFindConstants.VERFICATION_ELICENSE_FAIL_CODE) {
                // Dismisses any earlier dialog first, so repeated failures never stack several
                // dialogs on screen.
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                }
                dialog = new BaseDialog.Builder<>()
                        .title("未获取电子营业执照信息")
                        .content("请确认电子营业执照是否已授权，如未授权，请先进行授权操作")
                        .contentGravity(1)
                        .addButton("取消", ButtonStyle.BUTTON_STYLE_NORMAL, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialog dialog) {

                            }
                        })
                        .addButton("我已授权", ButtonStyle.BUTTON_STYLE_NORMAL, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialog dialog) {
                                // Re-queries with the stored sequence, for when the user states
                                // authorisation is already done without leaving the app.
                                iPresenter.getELicense(sequence);
                            }
                        })
                        .addButton("去授权", ButtonStyle.BUTTON_STYLE_HIGHLIGHT, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialog dialog) {
                                // Restarts from the first call, which can return a fresh QR code
                                // and open the mini program again; it also records the same click
                                // event as the next button.
                                iPresenter.getTelicenseFindVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()), FindAccountViewModelManager.getFindCategory(getFragmentActivity()));
                                CustomerPointUtils.onMCBuriedPoint(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");
                            }
                        })
                        .build();
                dialog.show(getFragmentActivity());
            } else {
                ToastUtil.showCenterToast(getContext(), serverException.getErrorMsg());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerPointUtils.onMVBuriedPoint(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d9iijej7_mv");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: the sequence must exist and the flag must still be set, which is
        // true only after opening the mini program and before a successful licence query.
        if (!TextUtils.isEmpty(sequence) && isELicenseVerifiy) {
            iPresenter.getELicense(sequence);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        miniProgramPresenter.onDestroy();
        // Clearing the presenter's subscriptions after super.onDestroy stops pending callbacks
        // from touching this fragment's views or dialog.
        iPresenter.onDestroy();
    }
}
