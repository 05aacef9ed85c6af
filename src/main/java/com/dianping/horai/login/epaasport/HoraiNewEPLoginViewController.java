/*
 * Builds the tabbed login screen. It inflates the controller layout with the main owner's
 * activity, sets a DefaultPagerAdapter on the view pager, and shows tabs only for the mixed login
 * types. As the adapter's PagerListener it turns button clicks into account or SMS login calls on
 * the presenter. As the presenter's login view it forwards results to an optional
 * IEPassportLoginView, which both factory methods pass as null. The constructor sets fields,
 * inflates, builds the pager and tabs, and only then hands the view to the owner.
 */
package com.dianping.horai.login.epaasport;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.login.LoginLogUtils;
import com.dianping.horai.login.LoginType;
import com.dianping.horai.login.R;
import com.dianping.horai.login.epaasport.extra.ParamMeasureSpec;
import com.dianping.horai.login.epaasport.model.AccountLoginInfo;
import com.dianping.horai.login.epaasport.module.MobileLoginInfo;
import com.dianping.horai.login.present.HoraiEPLoginPresenter;
import com.meituan.epassport.base.login.IEPassportLoginView;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.theme.BizThemeManager;

/**
 * @desc: 登录选项卡布局
 */
public class HoraiNewEPLoginViewController extends HoraiNewBasicViewController
        implements PagerListener, IEPassportLoginView {
    /**
     * Created with this controller as its view, so login results come back through the
     * IEPassportLoginView methods below.
     */
    protected HoraiEPLoginPresenter epLoginPresenter;

    protected View controllerView;
    /**
     * Taken from the factory argument or the owner's mode; it is decoded for the tabs and handed
     * to the adapter through fetchMode.
     */
    protected int viewMode;
    protected TabLayout mLoginTabLayout;
    protected ViewPager mLoginViewPager;
    /**
     * Assigned only when the adapter inflates the SMS page through onInitOwner, and null until
     * then.
     */
    protected LifeCycleViewControllerOwner sendSMSLoginOwner;
    protected ViewControllerOwner<Boolean> mainOwner;
    /**
     * Target for forwarded login callbacks; each forwarding method checks it for null and drops
     * the call when it is unset.
     */
    protected IEPassportLoginView iePassportLoginView = null;

    public static HoraiNewEPLoginViewController of(ViewControllerOwner<Boolean> mainOwner, ViewGroup root) {
        // Uses the owner's own mode.
        return new HoraiNewEPLoginViewController(null, mainOwner, root, mainOwner.mode());
    }

    public static HoraiNewEPLoginViewController of(ViewControllerOwner<Boolean> mainOwner, ViewGroup root, int mode) {
        return new HoraiNewEPLoginViewController(null, mainOwner, root, mode);
    }


    protected HoraiNewEPLoginViewController(IEPassportLoginView passportLoginCallback, ViewControllerOwner<Boolean> mainOwner, ViewGroup root, int viewMode) {
        epLoginPresenter = new HoraiEPLoginPresenter(this);
        this.iePassportLoginView = passportLoginCallback;
        this.mainOwner = mainOwner;
        this.viewMode = viewMode;
        // mainOwner must be set first because onAttach inflates with its activity, and onAttach
        // must run before onCreate because onCreate looks up children in the inflated view.
        onAttach(root);
        onCreate();
        // The owner receives the view only after the pager and tabs are set up.
        this.mainOwner.addControllerView(controllerView);
        epLoginPresenter.setLoginViewOwner(this.mainOwner);
    }

    @Override
    public void onCreate() {
        initChildView();
        // The pager comes first because setupWithViewPager builds the tabs from the adapter's page
        // count and titles.
        initViewAction();
    }

    private void initChildView() {
        mLoginTabLayout = controllerView.findViewById(R.id.login_controller_tab);
        mLoginViewPager = controllerView.findViewById(R.id.login_controller_viewPager);
    }

    private void initViewAction() {
        initViewPagerAction();
        initTabLayoutAction(mLoginViewPager);
    }

    public void startSendSMSTicker() {
        // Needs the SMS page to have been built; before that, sendSMSLoginOwner is null.
        sendSMSLoginOwner.getSMSController().startTicker();
    }

    /**
     * tab切换
     *
     * @param viewPager
     */
    protected void initTabLayoutAction(@NonNull ViewPager viewPager) {
        LoginType loginType = ParamMeasureSpec.getLoginType(viewMode);
        BizThemeManager.THEME.getThemeColor();
        switch (loginType) {
            case ACCOUNT:
            case MOBILE: {
                mLoginTabLayout.setVisibility(View.GONE);
            }
            break;
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                mLoginTabLayout.setVisibility(View.VISIBLE);
                // Mixed modes link the tabs to the pager, with fixed, centred tabs for the two
                // titles.
                mLoginTabLayout.setupWithViewPager(viewPager);
                mLoginTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mLoginTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                break;
        }
    }

    protected void initViewPagerAction() {
        mLoginViewPager.setAdapter(new DefaultPagerAdapter(this));
    }

    @Override
    protected int resLayoutId() {
        return R.layout.epassport_v2_controller_login;
    }

    @Override
    public void onMobileLoginClick(MobileLoginInfo info) {
        // Records login step arguments 1 and 2; the account path records 1 and 1.
        LoginLogUtils.INSTANCE.recordLogStep(1, 2, null);
        // Sends the typed number and SMS code with a fixed country code of 86.
        epLoginPresenter.mobileLogin(86, info.getMobile(), info.getSmsCode());
        LogUtilsKt.debugLog("log_tag_login", "onMobileLoginClick, " + "手机号码：" +info.getMobile());
    }

    @Override
    public void onAccountLoginClick(AccountLoginInfo info) {
        LoginLogUtils.INSTANCE.recordLogStep(1, 1, null);
        epLoginPresenter.accountLogin(info.getLogin(), info.getPassword(), false);
        LogUtilsKt.debugLog("log_tag_login", "onAccountLoginClick, " + "账户名称：" +info.getLogin());
    }

    @Override
    public void onInitOwner(ViewGroup root) {
        // Creates the SMS owner, which builds a SendSMSController on the SMS page root so the send
        // button and countdown bind to that page.
        sendSMSLoginOwner = new SendSMSLoginOwner(mainOwner, root);
    }

    @Override
    public int fetchMode() {
        return viewMode;
    }
    @Override
    public void onAttach(ViewGroup root) {
        // Inflated against root for layout params but not attached; the owner attaches it through
        // addControllerView.
        controllerView = LayoutInflater.from(this.mainOwner.getActivity()).inflate(resLayoutId(), root, false);
        controllerView.findViewById(R.id.passport_container).setVisibility(View.GONE);
    }

    @Override
    public void onSendSmsSuccess() {
        if (null != iePassportLoginView) {
            iePassportLoginView.onSendSmsSuccess();
        }
    }

    @Override
    public void onSendSmsFailed(Throwable e) {
        LogUtilsKt.debugLog("log_tag_login", "EP发送短信息失败!");
        if (null != iePassportLoginView) {
            iePassportLoginView.onSendSmsFailed(e);
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns null when no callback target was given.
        if (null != iePassportLoginView) {
            return iePassportLoginView.getFragmentActivity();
        }else {
            return null;
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenBaseModel) {
        LogUtilsKt.debugLog("log_tag_login", "EP登录成功!");
        if (null != iePassportLoginView) {
            iePassportLoginView.onLoginSuccess(tokenBaseModel);
        }
    }

    @Override
    public void onNeedChooseAccount(MobileInfoNew mobileInfoNew, MobileSwitchResponse mobileSwitchResponse, String s, String s1) {
        LogUtilsKt.debugLog("log_tag_login", "onNeedChooseAccount!");
        if (null != iePassportLoginView) {
            iePassportLoginView.onNeedChooseAccount(mobileInfoNew, mobileSwitchResponse, s, s1);
        }
    }

    @Override
    public void onNeedBindPhone(AccountInfoNew accountInfoNew, String s) {
        LogUtilsKt.debugLog("log_tag_login", "onNeedBindPhone!");
        if (null != iePassportLoginView) {
            iePassportLoginView.onNeedBindPhone(accountInfoNew, s);
        }
    }

    @Override
    public void onLoginFailed(Throwable e) {
        LogUtilsKt.debugLog("log_tag_login", "EP登录失败!");
        if (null != iePassportLoginView) {
            iePassportLoginView.onLoginFailed(e);
        }
    }

    @Override
    public void accountNotExisted(String s) {
        LogUtilsKt.debugLog("log_tag_login", "EP - accountNotExisted!");
        if (null != iePassportLoginView) {
            iePassportLoginView.accountNotExisted(s);
        }
    }

    @Override
    public void onWxBindSuccess() {
        if (null != iePassportLoginView) {
            iePassportLoginView.onWxBindSuccess();
       }
    }

    @Override
    public void onWxBindFail(Throwable e) {
        if (null != iePassportLoginView) {
            iePassportLoginView.onWxBindFail(e);
       }
    }

    @Override
    public void onNationBindSuccess() {
        if (null != iePassportLoginView) {
            iePassportLoginView.onNationBindSuccess();
       }
    }

    @Override
    public void onNationBindFail(Throwable e) {
        if (null != iePassportLoginView) {
            iePassportLoginView.onNationBindFail(e);
       }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
