/*
 * Hosts one settings fragment chosen at runtime by its class name. Callers use
 * startSubSettingActivity, which stores the fragment class name under "targetFragment" in the
 * extras and starts this activity for a result. onCreate reads that name back and either builds
 * and shows the fragment or finishes at once when the name is absent. When a result with the same
 * request code comes back as RESULT_OK, the returned extras become the fragment's new arguments.
 * The shop config is re-saved every time the screen stops.
 */
package com.dianping.horai.activity;

import com.dianping.horai.base.base.BaseHoraiActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.ProcessUtils;
import com.dianping.horai.common.R;

import org.jetbrains.annotations.Nullable;

/**
 * 子view的activity
 */
public class SubSettingActivity extends BaseHoraiActivity {

    private String targetFragmentName;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult, so only
     * results from that launch re-initialise the fragment.
     */
    private static int START_RESULT = 1152;

    public static void startSubSettingActivity(Activity context, Class<? extends Fragment> fragment, Bundle bundle) {
        Intent intent = new Intent(context, SubSettingActivity.class);
        // A null bundle is replaced so the fragment name always has somewhere to go; a bundle
        // passed in by the caller is itself changed by the putString below.
        if(bundle == null) {
            bundle = new Bundle();
        }
        // The fully qualified class name, which onCreate later hands to Fragment.instantiate and
        // also uses as the fragment tag.
        bundle.putString("targetFragment", fragment.getName());
        intent.putExtras(bundle);
        context.startActivityForResult(intent, START_RESULT);
    }

    public static void startSubSettingActivity(Activity context, Class<? extends Fragment> fragment) {
        startSubSettingActivity(context, fragment, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_setting_layout);
        hideActionBar();
        targetFragmentName = getIntent().getStringExtra("targetFragment");
        Bundle bundle =  getIntent().getExtras();
        // A missing or empty name leaves nothing to show, so the activity closes itself instead of
        // staying blank.
        if(!TextUtils.isEmpty(targetFragmentName)) {
            initFragment(bundle);
        } else {
            finish();
        }
    }

    private void initFragment(Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is looked up by tag first, so one the fragment manager already restored,
        // for example after recreation, is reused and not added a second time.
        Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(targetFragmentName);
        if(targetFragment == null) {
            targetFragment = Fragment.instantiate(this, targetFragmentName);
            transaction.add(R.id.fragmentContainer, targetFragment, targetFragmentName);
        }
        if(bundle == null) {
            bundle = new Bundle();
        }
        // The caller's own value wins; otherwise the title bar is shown only when the device is
        // not a big screen.
        if(!bundle.containsKey("show_title_bar")) {
            bundle.putBoolean("show_title_bar", !CommonUtilsKt.isBigScreen());
        }
        targetFragment.setArguments(bundle);
        transaction.show(targetFragment);
        // Lets the transaction run even after the activity state has been saved, for example when
        // called from onActivityResult, at the cost that the change may be lost if the activity is
        // later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the fragment unchanged; a null data
        // intent still re-initialises it, with an empty bundle built in initFragment.
        if (requestCode == START_RESULT && resultCode == RESULT_OK) {
            if(data != null) {
                initFragment(data.getExtras());
            } else {
                initFragment(null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on each stop, so settings changed on this screen are re-saved whenever it leaves
        // the foreground.
        ShopConfigManager.getInstance().resaveShopConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessUtils.fixInputMethodManagerLeak(this);
    }

    @Override
    public String pageName() {
        return "sub_setting";
    }
}
