/*
 * Shows a BroadcastLoopListSettingFragment inside a side dialog and closes the dialog when that
 * child reports save or cancel. The child is either reused from the child FragmentManager under
 * TAG or created with the show_side argument. It is then placed in the loop-setting container.
 * onDestroyView removes the child again.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.horai.common.R;
import com.dianping.horai.view.SideFragmentDialog;

public class BroadcastLoopListSettingSideFragment extends SideFragmentDialog {
    private static final String TAG = "BroadcastLoopListSettingSideFragment";
    private BroadcastLoopListSettingFragment fragment;

    @Override
    protected int layout() {
        return R.layout.fragment_broadlist_loop_list_setting_side_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Looking up by TAG first keeps one child instance across view rebuilds.
        if(getChildFragmentManager().findFragmentByTag(TAG) != null) {
            fragment = (BroadcastLoopListSettingFragment) getChildFragmentManager().findFragmentByTag(TAG);
        }
        if (fragment == null) {
            fragment = new BroadcastLoopListSettingFragment();
            Bundle args = new Bundle();
            args.putBoolean("show_side", true);
            fragment.setArguments(args);
            // The listener is attached only when a new child is built here, so a child found by
            // tag keeps whatever listener it already holds. Both save and cancel just dismiss this
            // dialog.
            fragment.setOnOperateListener(new BroadcastLoopListSettingFragment.OnOperateListener() {
                @Override
                public void onSave() {
                    dismiss();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });

        }

        // commitAllowingStateLoss lets the swap run even after state was saved, at the risk of
        // losing it on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.loop_setting_layout_wrap, fragment,TAG).commitAllowingStateLoss();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Any failure while finding or removing the child is only printed, so view teardown
        // continues.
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
