/*
 * Runs the server and verification steps of the find-account flow for an IVerifyView.
 * getRequestCode asks the server for a request code for an account and hands it to the view.
 * getResponseCode then runs the Yoda confirmation screen with that code and passes the resulting
 * response code back. Server subscriptions are collected so onDestroy can drop them.
 */
package com.meituan.epassport.manage.customer.find;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VerifyPresenter implements IVerifyRequest {

  /**
   * Holds live server calls. clear in onDestroy unsubscribes them so no callback reaches a
   * destroyed view, and the container stays usable afterwards.
   */
  protected final CompositeSubscription compositeSubscription = new CompositeSubscription();

  private final IVerifyView iView;

  public VerifyPresenter(IVerifyView iView) {
    this.iView = iView;
  }

  @Override
  public void getRequestCode(String accountId) {
    Map<String, String> params = new HashMap<>();
    params.put("accountId", accountId);
    compositeSubscription.add(
        ManagerApiService.getInstance()
            .getRequestCode(params)
            .compose(RxTransformer.handleResumeResult())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(VerifyPresenter.this.iView::showLoading)
            .subscribe(
                customerAccountInfoEPassportApiResponse -> {
                  iView.hideLoading();
                  // A null response or null data ends silently: loading is hidden, but no view
                  // callback fires.
                  if (customerAccountInfoEPassportApiResponse == null
                      || customerAccountInfoEPassportApiResponse.getData() == null) {
                    return;
                  }

                  iView.onGetRequestCodeSuccess(
                      customerAccountInfoEPassportApiResponse.getData().getRequestCode());
                },
                throwable -> {
                  iView.hideLoading();
                  iView.onGetRequestCodeFailed(throwable);
                }));
  }

  @Override
  public void getResponseCode(String requestCode) {
    try {
      YodaResponseListener responseListener =
          new YodaResponseListener() {

            @Override
            public void onYodaResponse(String s, String s1) {
              // The second argument is forwarded as the response code.
              iView.onGetResponseCodeSuccess(s1);
            }

            @Override
            public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
              iView.onGetResponseCodeFailed();
            }

            @Override
            public void onCancel(String s) {}
          };
      YodaConfirm yodaConfirm =
          YodaConfirm.getInstance(iView.getFragmentActivity(), responseListener);
      // The toolbar title reads as changing the bound phone number.
      YodaUIConfig yodaUIConfig = YodaUIConfig.newInstance().setToolbarTitle("更换绑定手机号");
      yodaConfirm.registerBusinessUIConfig(yodaUIConfig).startConfirm(requestCode);
    } catch (Exception e) {
      Observable.error(e);
    }
  }

  @Override
  public void onPause() {}

  @Override
  public void onHiddenChanged(boolean hidden) {}

  @Override
  public void onDestroy() {
    compositeSubscription.clear();
  }
}
