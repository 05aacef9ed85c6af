/*
 * Hosts one KNB web fragment inside an activity and relays activity-level events to it. onCreate
 * either creates the fragment with arguments from handleIntent and adds it under a fixed tag, or
 * reuses the instance the FragmentManager restored, so knbWebFragment is set once onCreate has
 * run. handleIntent merges the Intent's extras with the query parameters of its data URI. Activity
 * results, permission results, back presses and destruction are then passed on to that fragment.
 */
package com.dianping.edmobile.base.knb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseActivity;
import com.sankuai.meituan.android.knb.util.UriUtil;

public abstract class BaseWebActivity extends BaseActivity {
    /**
     * Fixed tag that lets onCreate find a fragment restored after recreation, so a second copy is
     * not added to the container.
     */
    protected static final String TAG_KNB_FRAGMENT = "knb";
    protected BaseWebFragment knbWebFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_KNB_FRAGMENT);
        // A null lookup means a fresh start; otherwise the restored fragment is reused and keeps
        // its own saved arguments.
        if (fragment == null) {
            knbWebFragment = (BaseWebFragment) Fragment.instantiate(this, BaseWebFragment.class.getName(), handleIntent());
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            fm.beginTransaction()
                    .add(R.id.container, knbWebFragment, TAG_KNB_FRAGMENT)
                    .commitAllowingStateLoss();
        } else {
            knbWebFragment = (BaseWebFragment) fragment;
        }
        // The toolbar title comes from the "titleName" extra and is null when that extra is
        // absent.
        setToolBarTitle(getIntent().getStringExtra("titleName"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Depends on onCreate having set knbWebFragment.
        knbWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        knbWebFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the fragment; super.onBackPressed is not called here.
        if (knbWebFragment != null) {
            knbWebFragment.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (knbWebFragment != null) {
            knbWebFragment.onDestroy();
        }
    }

    /**
     * Copies all extras, then adds the data URI's query parameters to the same Bundle. An
     * exception while copying extras is swallowed so the URI step still runs. With no extras and
     * no data URI the fragment gets an empty Bundle. Subclasses can override this to shape the
     * fragment's arguments.
     */
    protected Bundle handleIntent() {
        Bundle argument = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                argument.putAll(extras);
            } catch (Exception e) {
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            UriUtil.fillQueryParameterInBundle(uri, argument);
        }
        return argument;
    }
}
