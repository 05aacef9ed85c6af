/*
 * Supplies the login pages for a ViewPager. The constructor reads the theme's login type and
 * builds one or two fragments, each with a title at the same index. Each fragment gets a
 * forwarding listener that passes events to mobileListener or accountListener. Those fields are
 * read when an event fires, so setMobileListener and setAccountListener may be called after
 * construction, and events that fire before then are dropped. instantiateItem re-wires whichever
 * fragment the FragmentManager hands back and stores it, so the list matches the pages on screen.
 */
package com.meituan.epassport.base.login;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept in step with mTitleList: the fragment at index i is titled by entry i. Both are filled
     * only in the constructor.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();
    private boolean isShowAccountInterCode;
    private boolean isShowRememberPw;

    /**
     * Returns the list itself rather than a copy, so changes made through it change the pages the
     * pager serves.
     */
    public List<Fragment> getmFragmentList() {
        return mFragmentList;
    }

    /**
     * Account page without the country-code option or the remember-password option.
     */
    TitlePagerAdapter(FragmentManager fm) {
        this(fm,false,false);
    }


    TitlePagerAdapter(FragmentManager fm,boolean isShowAccountInterCode,boolean isShowRememberPw) {
        super(fm);
        // The flags are stored before the switch because getAccountLoginFragment reads them while
        // the pages are built.
        this.isShowAccountInterCode = isShowAccountInterCode;
        this.isShowRememberPw = isShowRememberPw;
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                mFragmentList.add(getAccountLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                break;
            case MOBILE:
                mFragmentList.add(getMobileLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                break;
            // Captcha page first and password page second; the default branch uses the opposite
            // order.
            case MOBILE_ACCOUNT:
                mFragmentList.add(getMobileLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                mFragmentList.add(getAccountLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                break;
            default:
                mFragmentList.add(getAccountLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_password));
                mFragmentList.add(getMobileLoginFragment());
                mTitleList.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                break;
        }
    }

    @NonNull
    protected EPassportMobileLoginFragment getMobileLoginFragment() {
        return listenTo(EPassportMobileLoginFragment.instance());
    }

    /**
     * The forwarder reads mobileListener on each event rather than capturing it, so a listener set
     * later still receives events.
     */
    private EPassportMobileLoginFragment listenTo(EPassportMobileLoginFragment mobileLoginFragment) {
        mobileLoginFragment.setLoginListener(new OnMobileLoginListener() {
            @Override
            public void onSendSmsClick(int interCode, String phone) {
                if (null != mobileListener) {
                    mobileListener.onSendSmsClick(interCode, phone);
                }
            }

            @Override
            public void onLoginClick(int interCode, String phone, String code, String verifyType) {
                if (null != mobileListener) {
                    mobileListener.onLoginClick(interCode, phone, code, verifyType);
                }
            }

            @Override
            public void onSendVoiceClick(int interCode, String phone) {
                if (null != mobileListener) {
                    mobileListener.onSendVoiceClick(interCode, phone);
                }
            }
        });
        return mobileLoginFragment;
    }

    protected EPassportAccountLoginFragment getAccountLoginFragment() {
        // The two flags are passed when the page is created, so changing them later has no effect
        // on pages already built.
        return listenTo(EPassportAccountLoginFragment.instance(isShowAccountInterCode,isShowRememberPw));
    }

    private EPassportAccountLoginFragment listenTo(EPassportAccountLoginFragment accountLoginFragment) {
        accountLoginFragment.setLoginListener((name, password, rememberPw, internalCode) -> {
            if (null != accountListener) {
                accountListener.onLoginClick(name, password, rememberPw, internalCode);
            }
        });
        return accountLoginFragment;
    }

    private OnMobileLoginListener mobileListener;
    private OnAccountLoginListener accountListener;

    @Override
    public Fragment getItem(int i) {
        return mFragmentList.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can return a fragment the FragmentManager already holds, for example after a
        // restore, instead of the one from getItem. That instance has none of this adapter's
        // listeners, so they are attached again below.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A page that the fragment manager restored stands in for the one built here.
        if (fragment instanceof EPassportMobileLoginFragment) {
            listenTo((EPassportMobileLoginFragment) fragment);
        } else if (fragment instanceof EPassportAccountLoginFragment) {
            listenTo((EPassportAccountLoginFragment) fragment);
        }
        // Replacing the entry keeps getItem and getmFragmentList pointing at the fragment actually
        // shown, not the one built in the constructor.
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void setMobileListener(OnMobileLoginListener mobileListener) {
        this.mobileListener = mobileListener;
    }

    public void setAccountListener(OnAccountLoginListener accountListener) {
        this.accountListener = accountListener;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the title list get an empty title instead of an exception.
        if(mTitleList.size() <= position){
            return "";
        }
        return mTitleList.get(position);
    }
}
