/*
 * Hosts a single fragment, named by class in the launch intent, on a screen whose own action bar
 * is hidden. Callers start it through startSubSettingActivity, which records the fragment class
 * name and starts it for a result. onCreate finishes at once when no name is present. An OK result
 * for this activity's request code re-runs fragment setup with a pop-back flag, and each stop
 * re-saves the shop configuration.
 */
package com.dianping.horai.base.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dianping.horai.base.R;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;

import org.jetbrains.annotations.Nullable;

public class SubSettingActivity extends BaseHoraiActivity {
    /**
     * Request code used for every launch through startSubSettingActivity, so onActivityResult only
     * reacts to children started with it.
     */
    private static int START_RESULT = 1152;

    private String targetFragmentName;

    public static void startSubSettingActivity(final Activity activity, final Class<? extends Fragment> targetFragment, final Bundle bundle) {
        final Intent intent = new Intent(activity, SubSettingActivity.class);
        // A bundle passed in by the caller is changed in place: the targetFragment key is written
        // into it.
        final Bundle newBundle = bundle == null ? new Bundle() : bundle;
        newBundle.putString("targetFragment", targetFragment.getName());
        intent.putExtras(newBundle);
        activity.startActivityForResult(intent, START_RESULT);
    }

    public static void startSubSettingActivity(final Activity activity, final Class<? extends Fragment> targetFragment) {
        startSubSettingActivity(activity, targetFragment, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_setting_layout);
        hideActionBar();
        targetFragmentName = getIntent().getStringExtra("targetFragment");
        Bundle bundle = getIntent().getExtras();
        if (!TextUtils.isEmpty(targetFragmentName)) {
            initFragment(bundle);
        } else {
            finish();
        }
    }

    private void initFragment(Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The class name doubles as the tag, so an existing fragment with that tag is reused
        // instead of a second one being added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(targetFragmentName);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, targetFragmentName);
            transaction.add(R.id.fragmentContainer, fragment, targetFragmentName);
        }
        Bundle newBundle = bundle == null ? new Bundle() : bundle;
        // An explicit show_title_bar from the caller wins; otherwise the title bar is shown only
        // on screens that are not big.
        if (!newBundle.containsKey("show_title_bar")) {
            newBundle.putBoolean("show_title_bar", !CommonUtilsKt.isBigScreen());
        }
        fragment.setArguments(newBundle);

        transaction.show(fragment);
        // Allowing state loss avoids an exception if the commit happens after the activity has
        // saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_RESULT && resultCode == RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Marks the arguments so the hosted fragment can tell it is being set up again after a
            // child screen returned OK. The child's result extras are passed along in the same
            // bundle.
            bundle.putBoolean("is_pop_back", true);
            initFragment(bundle);
        }
    }

    @Override
    public String pageName() {
        return "sub_setting";
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShopConfigManager.getInstance().resaveShopConfig();
    }
}
