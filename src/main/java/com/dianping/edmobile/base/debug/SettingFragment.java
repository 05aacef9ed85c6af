/*
 * A master list of two debug entries. onAttach builds the entries, initView attaches the adapter
 * with this fragment as click listener, and onActivityCreated decides whether the activity is in
 * two-pane mode by looking for detailsLayout. A click marks that entry checked, then either
 * replaces the details pane with the matching fragment or starts the matching activity.
 */
package com.dianping.edmobile.base.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseFragment;
import com.dianping.edmobile.base.debug.adapter.SettingItem;
import com.dianping.edmobile.base.debug.adapter.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment implements SettingListAdapter.OnItemClickListener {

    /**
     * Filled once in onAttach; the null guard keeps the list from growing if the fragment is
     * attached again.
     */
    private List<SettingItem> menuItems;

    private RecyclerView menuList;

    private SettingListAdapter adapter;

    private boolean isTwoPane;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected String title() {
        return "DEBUG";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new SettingItem("网络环境切换"));
            menuItems.add(new SettingItem("KNB/Scheme 测试"));
        }
    }

    @Override
    protected void initView(View view) {
        setTitle("Debug");
        menuList = (RecyclerView) view.findViewById(R.id.menu_list);
        // Built from menuItems, which onAttach has already filled by the time initView runs.
        if (adapter == null) {
            adapter = new SettingListAdapter(menuItems);
            adapter.setOnItemClickListener(this);
            menuList.setAdapter(adapter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        //通过Activity中是否存在detailsLayout容器来判断是否为双面板模式。
        View detailsFrame = getActivity().findViewById(R.id.detailsLayout);
        isTwoPane = detailsFrame != null;

        //如果是双面板模式，就需要获取SettingListAdapter的OnItemClickListener，然后调用onItemClick并传入默认参数，设置第一个参数被选中。
        if (adapter != null && isTwoPane) {
            // The listener is this fragment, so in two-pane mode position 0 loads
            // MockSettingFragment into detailsLayout at start.
            adapter.getOnItemClickListener().onItemClick(menuItems, 0);
        }
    }


    /**
     * Position indexes the field list: for position 1, entry 0 is unchecked and entry 1 is
     * checked. Each item is also written back into the passed list, which is the same list when
     * the call comes from onActivityCreated.
     */
    @Override
    public void onItemClick(List<SettingItem> menuItems, int position) {
        for (int i = 0; i < this.menuItems.size(); i++) {
            SettingItem item = this.menuItems.get(i);
            if (position == i) {
                item.setCheckBoxChecked(true);
            } else {
                item.setCheckBoxChecked(false);
            }
            menuItems.set(i, item);
        }
        adapter.setData(this.menuItems);
        adapter.notifyDataSetChanged();
        //这个作为判断是不是双面板模式
        if (isTwoPane) {
            BaseFragment subFragment = null;
            // Position 0 maps to MockSettingFragment and position 1 maps to WebSettingFragment.
            switch (position) {
                case 0:
                    subFragment = new MockSettingFragment();
                    break;
                case 1:
                    subFragment = new WebSettingFragment();
                    break;
            }
            // The replace is only committed while a fragment manager is available.
            if (getFragmentManager() != null) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.detailsLayout, subFragment)
                        .commit();
            }

        } else {
            Intent intent = null;
            // Single-pane mode opens the matching activity instead, using the same mapping of
            // positions.
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), MockSettingActivity.class);
                    break;
                case 1:
                    intent = new Intent(getActivity(), WebSettingActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }

}
