/*
 * Finds a customer's accounts from qualification details, loads the list of qualification types,
 * and submits the account change once it has been verified. All three requests run on an IO
 * thread, deliver on the main thread, and are added to the inherited compositeSubscription. The
 * lookup and the type load wrap an AbstractSubscriber in SelfSafeSubscriber, while submit uses
 * plain lambdas. submit takes the account id together with the request and response codes as
 * arguments.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.Constants;
import com.meituan.epassport.manage.customer.find.VerifyPresenter;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.QualificationTypesInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindCustomerAcctByIdPresenter extends VerifyPresenter implements IFindCustomerAcctByIdPresenter {

    private IFindCustomerAcctByIdView iView;

    public FindCustomerAcctByIdPresenter(IFindCustomerAcctByIdView iView) {
        super(iView);
        this.iView = iView;
    }

    /**
     * customerType is final because the anonymous subscriber reads it later to choose the "not
     * found" message.
     */
    @Override
    public void findCustomerAcctInfoById(final int customerType, String customerCode, String customerName, String qualificationType) {
        // Every value is sent as a string, for example customerType 1 becomes "1". Null strings
        // are put into the map as they are.
        Map<String, String> params = new HashMap<>();
        params.put("customerType", String.valueOf(customerType));
        params.put("customerCode", customerCode);
        params.put("customerName", customerName);
        params.put("qualificationType", qualificationType);
        compositeSubscription.add(ManagerApiService.getInstance().getCustomerAcctInfos(params)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(iView::showLoading)
                        .subscribe(
                                new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CustomerAccountInfo>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<CustomerAccountInfo> response) {
                                        iView.hideLoading();
                                        // A missing or empty account list counts as not found. It
                                        // shows a toast, one text for Constants.ENTERPRISE_TYPE
                                        // and another for every other type, and the view's success
                                        // callback is not called.
                                        if (response != null && response.getData() != null
                                                && response.getData().getCustomerAcctInfos() != null
                                                && response.getData().getCustomerAcctInfos().size() != 0) {
                                            iView.onFindCustomerAcctInfoByIdSuccess(response.getData().getCustomerAcctInfos());
                                        } else {
                                            ToastUtil.showCenterToast(iView.getFragmentActivity(),customerType == Constants.ENTERPRISE_TYPE ? "资质编号错误" : "姓名-身份证号关联账号不存在");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        iView.hideLoading();
                                        // Errors from the request, including ones raised by
                                        // handleResumeResult, reach the view here after loading is
                                        // hidden.
                                        iView.onFindCustomerAcctInfoByIdFailed(e);
                                    }
                                })
                        ));
    }

    @Override
    public void getQualificationTypes() {
        // Sends an empty parameter map and shows no loading indicator, so this can run in the
        // background while the form is shown.
        compositeSubscription.add(ManagerApiService.getInstance().getQualificationTypes(new HashMap<>())
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<QualificationTypesInfo>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<QualificationTypesInfo> response) {
                                        // An empty or missing list calls neither view callback, so
                                        // the view keeps whatever types it already had.
                                        if (response != null && response.getData() != null
                                                && response.getData().getQualificationTypes() != null
                                                && response.getData().getQualificationTypes().size() != 0) {
                                            iView.onGetQualificationTypesSuccess(response.getData().getQualificationTypes());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        iView.onGetQualificationTypesFailed(e);
                                    }
                                })
                        ));
    }

    @Override
    public void submit(String accountId, String requestCode, String responseCode, int customerType, boolean resetPwd) {
        // The map is typed Map<String, Object> because resetPassword goes in as a Boolean while
        // the other values are strings.
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("requestCode", requestCode);
        params.put("responseCode", responseCode);
        params.put("customerType", String.valueOf(customerType));
        params.put("resetPassword", resetPwd);
        compositeSubscription.add(ManagerApiService.getInstance().infoSubmit(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(iView::showLoading)
                .subscribe(
                        response -> {
                            // The response body is not read; any successful emission counts as a
                            // completed submit.
                            iView.hideLoading();
                            iView.onSubmitSuccess();
                        },
                        e -> {
                            iView.hideLoading();
                            iView.onSubmitFailed(e);
                        }
                ));
    }
}
