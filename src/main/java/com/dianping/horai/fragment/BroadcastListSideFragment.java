/*
 * Shows a BroadcastListFragment inside a side dialog. initView reuses the child already registered
 * under TAG, or builds a new one with the show_side argument, and puts it in the wrapper
 * container. onDestroyView removes that child again, so the next view starts from a fresh lookup.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.view.SideFragmentDialog;

public class BroadcastListSideFragment extends SideFragmentDialog {
    private static final String TAG = "BroadcastListFragment";
    private BroadcastListFragment fragment;

    @Override
    protected int layout() {
        return R.layout.fragment_broadlist_list_side_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // A child that the child FragmentManager still holds under TAG is reused, so a rebuilt
        // view does not create a second instance.
        if(getChildFragmentManager().findFragmentByTag(TAG) != null) {
            fragment = (BroadcastListFragment) getChildFragmentManager().findFragmentByTag(TAG);
        }
        if (fragment == null) {
            fragment = new BroadcastListFragment();
            Bundle args = new Bundle();
            args.putBoolean("show_side", true);
            fragment.setArguments(args);
        }

        // commitAllowingStateLoss lets this run even after state was saved, at the cost of the
        // transaction possibly being lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_wrap_fragment, fragment,TAG).commitAllowingStateLoss();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Errors from the lookup or the commit are only logged, so tearing down the view does not
        // stop on them.
        try {
            Fragment oldNewFragment = getChildFragmentManager().findFragmentByTag(TAG);
            if (oldNewFragment != null) {
                getChildFragmentManager().beginTransaction().remove(oldNewFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
