/*
 * Drives the add-account login. doLoginWithAccount stores the form fields in a shared map and
 * starts a PassportObservableLoader with this object as its callbacks. getObservable builds the
 * request chain that logs in, recovers from captcha and SMS-verification errors, and then stores
 * the returned user through DataSourcePlugins. The loader callbacks toggle the view's progress and
 * report success or failure to the account-add hook, while subscriptions are collected so
 * unSubscribe can cancel them.
 */
package com.meituan.epassport.modules.addAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.R;
import com.meituan.epassport.base.constants.RiskCode;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.PassportObservableLoader;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.CaptchaUtils;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.datasource.DataSourcePlugins;
import com.meituan.epassport.base.utils.ObservableUtil;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 添加账号presenter。需要在FragmentActivity下使用
 */
public class AddAccountPresenter implements AccountLoginContract.Presenter, PassportObservableLoader.LoaderCallbacks<BizApiResponse<User>> {

    private AccountLoginContract.View mView;
    private CompositeSubscription mSubscriptions;
    /**
     * Request parameters for the current attempt; the captcha step writes its tokens into this
     * same map, and the SMS step reads the login fields back from it.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    /**
     * Must be a FragmentActivity, since onNext and onFailed cast it to one.
     */
    private Context mContext;

    public AddAccountPresenter(AccountLoginContract.View view, Context context) {
        mView = view;
        mContext = context;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void doLoginWithAccount(AccountLoginInfo loginInfo) {
        initLoginAccount(loginInfo);
        // A null subscription is skipped, so only live ones are tracked.
        Subscription subscription = PassportObservableLoader.newInstance(this).start();
        if (subscription != null) {
            mSubscriptions.add(subscription);
        }
    }

    @Override
    public void unSubscribe() {
        // clear() unsubscribes every tracked request but, unlike unsubscribe(), leaves the
        // composite usable for later attempts.
        mSubscriptions.clear();
    }

    private void initLoginAccount(AccountLoginInfo loginInfo) {
        // Clearing first drops captcha tokens left from an earlier attempt. String concatenation
        // turns the remaining values into text, so a null reference would be sent as "null".
        mAccountLoginMap.clear();
        mAccountLoginMap.put("login", loginInfo.getLogin().toString());
        mAccountLoginMap.put("password", loginInfo.getPassword().toString());
        mAccountLoginMap.put("part_type", loginInfo.getPartType() + "");
        mAccountLoginMap.put("part_key", loginInfo.getPartKey() + "");
        mAccountLoginMap.put("remember_password", loginInfo.getRememberPwd()+"");
    }

    final Observable<BizApiResponse<User>> loginWithAccount(String fingerPrint, String session) {
        // Fingerprint and session go into the shared global init params rather than into the map.
        BizInitParams initParams = AccountGlobal.INSTANCE.getAccountParams();
        initParams.setFingerPrint(fingerPrint);
        initParams.setUuid(session);
        return ApiHelper.getInstance().loginWithAccount(mAccountLoginMap);
    }

    final Observable<BizApiResponse<User>> onErrorSmsVerify(Throwable throwable) {
        // Only a ServerException with the SMS-verification risk code is handled; any other error
        // is passed on unchanged.
        if (!(throwable instanceof ServerException)) {
            return Observable.error(throwable);
        }

        ServerException serverException = (ServerException) throwable;
        if (serverException.code != RiskCode.NEED_SMSCODE_VERIFY) {
            return Observable.error(throwable);
        }

        mView.showProgress(false);
        mView.startSmsVerifyActivity(mAccountLoginMap.get("login"), mAccountLoginMap.get("password"),
                serverException.getMaskMobile(), mAccountLoginMap.get("part_key"), AccountGlobal.INSTANCE.getOriginalBgSource() + "",mAccountLoginMap.get("part_type"));

        // Completing empty means no response or error reaches onNext or onFailed; the flow moves
        // to the verification screen instead.
        return Observable.empty();
    }

    @Override
    public Observable getObservable() {
        // Order matters: errors go first to the captcha retry and then to the SMS check. Both
        // steps touch the view, so each is preceded by a switch to the main thread.
        return ObservableUtil.appendParams(this::loginWithAccount)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable throwable) -> CaptchaUtils.CaptchaAccountLoginConfirm(mView, throwable, mAccountLoginMap))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(this::onErrorSmsVerify)
                .observeOn(Schedulers.io())
                .filter((BizApiResponse<User> bizResponse) -> {
                    // This runs on the io scheduler. A false result drops the response, so onNext
                    // never fires, and the failure is shown by posting to the main looper instead.
                    User user = bizResponse.getData();
                    boolean addAccountResult = DataSourcePlugins.getInstance().addAccount(user);
                    if (!addAccountResult) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            mView.showProgress(false);
                            ToastUtil.show(mContext, StringUtils.getString(R.string.epassport_register_add_account_failure_retry));
                        });
                    }
                    return addAccountResult;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onNext(BizApiResponse<User> bizApiResponse) {
        mView.showProgress(false);
        User user = bizApiResponse.getData();
        EpassportPlugins.getInstance().getEpassportAccountaddHook().onSuccess((FragmentActivity) mContext, user);
    }

    @Override
    public void onFailed(Throwable throwable) {
        mView.showProgress(false);
        // The error is handed to BizErrorHelper for the view before the hook gets the same
        // throwable.
        BizErrorHelper.handleThrowable(mView, throwable);
        EpassportPlugins.getInstance().getEpassportAccountaddHook().onFailure((FragmentActivity) mContext, throwable);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onSubscribe() {
        mView.showProgress(true);
    }
}
