/*
 * Supplies a ViewPager with one image page per drawable id. Each page is a new NewfunImageFragment
 * carrying the id, the shop id, the callback URL and whether it is the last page.
 */
package com.dianping.horai.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dianping.horai.fragment.NewfunImageFragment;

import java.util.ArrayList;
import java.util.List;

public class CommonViewPageAdapter extends FragmentPagerAdapter {

    private List<Integer> data = new ArrayList<>();
    private String callback;
    private int shopId;

    public CommonViewPageAdapter(FragmentManager fm, List<Integer> list,String callback,int shopId) {
        super(fm);
        // Copies the ids, so later changes to the caller's list do not reach the pager.
        this.data.addAll(list);
        this.callback = callback;
        this.shopId = shopId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new NewfunImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("drawable_id",data.get(position));
        bundle.putInt("shop_id",shopId);
        // True only for the final page, e.g. position 2 when there are 3 ids.
        bundle.putBoolean("is_last",getCount() == position+1);
        bundle.putString("callback_url",callback);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every page as gone on notifyDataSetChanged, so all pages are
        // rebuilt through getItem.
        return POSITION_NONE;
    }
}
