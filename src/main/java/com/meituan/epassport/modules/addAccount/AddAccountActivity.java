/*
 * Hosts the account-login fragment as an add-account screen. onCreate sets up the toolbar and a
 * view state, then showFragment reuses or creates the fragment in the add_fragment container and
 * wires it to an AddAccountPresenter bound to this activity.
 */
package com.meituan.epassport.modules.addAccount;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.view.AccountLoginFragment;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.base.utils.StringUtils;

public class AddAccountActivity extends BaseActivity {

    /**
     * Resolved once when the class loads, then passed as the first argument to newInstance.
     */
    private static final String ADD_ACCOUNT = StringUtils.getString(R.string.epassport_sub_edit_account_save);

    private AccountLoginFragment mAccountLoginFragment;
    private AccountLoginViewState mViewState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.epassport_acount_add, true);
        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        setToolbarTitle(getString(R.string.epassport_add_account));
        // Tenant input is kept only when the theme shows a tenant field; the hint flag is always
        // off here.
        mViewState = new AccountLoginViewState.Builder()
                .keepTenantInput(BizThemeManager.THEME.isShowTenant())
                .keepWaimaiHint(false)
                .build();
        showFragment();
    }

    private void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager may already hold the fragment in this container,
        // so it is looked up before a new one is made.
        mAccountLoginFragment = (AccountLoginFragment) fragmentManager.findFragmentById(R.id.add_fragment);
        if (mAccountLoginFragment == null) {
            mAccountLoginFragment = AccountLoginFragment.newInstance(ADD_ACCOUNT, null, 2);
        }
        // Both branches attach the view state and a fresh presenter bound to this activity
        // instance; only a fragment not yet added needs the transaction.
        if (mAccountLoginFragment.isAdded()) {
            mAccountLoginFragment
                    .onCreateViewStateHook(mViewState)
                    .onCreatePresenterHook(new AddAccountPresenter(mAccountLoginFragment, this));
        } else {
            mAccountLoginFragment
                    .onCreateViewStateHook(mViewState)
                    .onCreatePresenterHook(new AddAccountPresenter(mAccountLoginFragment, this));
            // commitAllowingStateLoss does not throw if the activity's state was already saved.
            fragmentManager.beginTransaction()
                    .add(R.id.add_fragment, mAccountLoginFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
