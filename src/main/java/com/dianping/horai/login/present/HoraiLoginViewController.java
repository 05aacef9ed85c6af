/*
 * Customizes the epassport login view controller for this app. The constructor styles the
 * inherited view pager and tab layout once the parent constructor returns. initViewPagerAction
 * fills the pager with a LoginPagerAdapter built from this controller. refreshView passes a focus
 * flag on to that adapter, so it depends on initViewPagerAction having created it.
 */
package com.dianping.horai.login.present;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.dianping.horai.login.view.LoginPagerAdapter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.LoginViewController;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class HoraiLoginViewController extends LoginViewController {

    private LoginPagerAdapter loginPagerAdapter;

    public HoraiLoginViewController(@NonNull ViewControllerOwner<BizApiResponse<User>> viewControllerOwner, @NonNull ViewGroup parent, int flag) {
        super(viewControllerOwner, parent, flag);
        setTab();
    }

    void setTab(){
        // Adds a 10-pixel gap between neighbouring login pages.
        mLoginViewPager.setPageMargin(10);
        // Fixed mode with fill gravity spreads the tabs evenly across the full width instead of
        // making them scroll.
        mLoginTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mLoginTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    protected void initViewPagerAction() {
        // The adapter receives this controller, and refreshView later reuses the instance kept in
        // the field.
        loginPagerAdapter = new LoginPagerAdapter(this);
        mLoginViewPager.setAdapter(loginPagerAdapter);
    }

    public void refreshView(boolean isFocus){
        loginPagerAdapter.refreshView(isFocus);
    }
}
