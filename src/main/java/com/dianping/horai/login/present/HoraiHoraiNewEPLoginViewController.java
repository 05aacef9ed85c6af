/*
 * Login screen controller that shows the mobile and account login forms as tabbed pages in a
 * ViewPager and passes what the user typed to the inherited login presenter. The constructor lets
 * the parent build the screen and then styles the tabs. initViewPagerAction creates the pager
 * adapter with this controller as its PagerListener. Outside callers then use refreshView, the SMS
 * request or the two auto-login methods.
 */
package com.dianping.horai.login.present;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.dianping.horai.login.epaasport.DefaultPagerAdapter;
import com.dianping.horai.login.epaasport.HoraiNewEPLoginViewController;
import com.dianping.horai.login.epaasport.PagerListener;
import com.dianping.horai.login.epaasport.ViewControllerOwner;
import com.dianping.horai.login.epaasport.model.AccountLoginInfo;
import com.dianping.horai.login.epaasport.module.MobileLoginInfo;
import com.meituan.epassport.base.login.IEPassportLoginView;
import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * Description:自定义一个ViewController，来定义自己的登录页面的界面和逻辑
 * 需要继承HoraiNewEPLoginViewController，实现PagerListener接口，根据需求重写必要方法和初始化ViewPageAction的动作.
 */
public class HoraiHoraiNewEPLoginViewController extends HoraiNewEPLoginViewController implements PagerListener {

    /**
     * Assigned only in initViewPagerAction, so refreshView and both autoLogin methods need that to
     * have run first; before then this is null.
     */
    private DefaultPagerAdapter mAdapter;

    public HoraiHoraiNewEPLoginViewController(IEPassportLoginView loginView, ViewControllerOwner<Boolean> provider,
                                              ViewGroup container, int loginType) {
        super(loginView, provider, container, loginType);
        //设置tab
        setTab();
    }

    void setTab() {
        // Leaves a 10 pixel gap between pages while swiping, and the fixed, filled tabs split the
        // width equally.
        mLoginViewPager.setPageMargin(10);
        // 1: fixed tab mode, 0: fill gravity
        mLoginTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mLoginTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Description : 1.初始化适配器
     *               2.指定ViewPager使用的适配器
     */
    @Override
    protected void initViewPagerAction() {
        mAdapter = new DefaultPagerAdapter(this);
        mLoginViewPager.setAdapter(mAdapter);
    }

    /**
     * Description : 从外部调用 刷新页面中的内容
     */
    public void refreshView(boolean mobileRefresh, boolean accountRefresh) {
        mAdapter.refreshView(mobileRefresh, accountRefresh);
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenBaseModel) {
        super.onLoginSuccess(tokenBaseModel);
    }

    public void sendSMSCodeRequest(int internationalCode, String phone) {
        //发送验证码请求
        epLoginPresenter.sendSmsCode(internationalCode, phone);
    }

    public void autoLoginByMobileWay() {
        //通过用户输入的信息完成手机号登陆
        MobileLoginInfo info = mAdapter.produceMobile();
        // The international code passed here is always 86; only the mobile number and SMS code
        // come from the page.
        epLoginPresenter.mobileLogin(86, info.getMobile(), info.getSmsCode());
    }

    public void autoLoginByAccountWay() {
        //通过用户输入的信息完成账号登陆
        AccountLoginInfo info = mAdapter.produceAccount();
        // The login name and password are read from the account page just before the call.
        epLoginPresenter.accountLogin(info.getLogin(), info.getPassword(), false);
    }
}
