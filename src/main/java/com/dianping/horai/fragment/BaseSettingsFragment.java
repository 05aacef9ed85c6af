/*
 * Builds a two-pane settings screen: a RecyclerView of settings rows on the left and, on a big
 * screen, the child settings fragment picked from a row on the right. On other screens, picking a
 * row starts a separate activity through handleSettingUrl instead. Subclasses supply the mode, the
 * tabs and the rows (usually through the add* helpers, whose getValue callbacks read the live shop
 * config at bind time), plus the viewCreated and viewDestroyed hooks. Big-screen navigation shares
 * currentFragmentName, currentFragment and the fragments deque: a row click resets the deque,
 * HDSettingsShowFragmentEvent pushes or pops it, and onBackPressed pops it. EventBus registration
 * in onBaseViewCreated is paired with unregistration in onDestroyView, and refresh re-binds every
 * row after clicks, on resume and on refresh events.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.constants.HDSettingsShowFragmentEvent;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.redpoint.RedPointData;
import com.dianping.horai.base.manager.redpoint.RedPointManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.settings.ISettingsClick;
import com.dianping.horai.common.settings.SettingsAdapter;
import com.dianping.horai.common.settings.SettingsHeaderItem;
import com.dianping.horai.common.settings.SettingsItem;
import com.dianping.horai.common.settings.SettingsLineItem;
import com.dianping.horai.manager.BluetoothAudioManager;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.provider.TVConnectAdapterManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must implement getMode, addSettingsData, viewCreated and viewDestroyed; rows built
 * with buildSettingsItem report clicks back to this class through ISettingsClick.
 */
public abstract class BaseSettingsFragment
        extends HoraiBaseFragment implements ISettingsClick {

    /**
     * Compared in onBaseViewCreated: MODE_NORMAL and MODE_CLIENT always hide the tab header, and
     * MODE_SWITCHER shows it only when getTabs returns at least one tab.
     */
    protected static final int MODE_NORMAL = 1;
    protected static final int MODE_SWITCHER = 2;
    protected static final int MODE_CLIENT = 3;

    /**
     * One header tab: name becomes the tab text and type becomes the tab tag, which is handed back
     * to onSettingsTabSelected when that tab is selected.
     */
    protected class TabData {
        public TabData(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public String name;
        public int type;
    }

    protected RecyclerView recyclerView;
    protected View dividerView;
    protected ViewGroup leftContainer;
    protected ViewGroup rightContainer;
    protected ViewGroup bigScreenActionBar;
    /**
     * The child fragment last placed in the right container; it is reused from the child
     * FragmentManager by its simple class name when one with that tag already exists.
     */
    protected Fragment currentFragment;
    /**
     * Container of the switcher TabLayout, hidden unless the mode is MODE_SWITCHER with tabs.
     */
    protected View headerSwitcher;

    protected TabLayout switcherView;

    protected SettingsAdapter adapter;

    /**
     * Full class name of the child shown on the right; it blocks re-showing the same class and
     * drives row highlighting in showClickState, and an empty string means the navigation stack
     * has run empty.
     */
    protected String currentFragmentName;

    protected abstract int getMode();
    /**
     * The default empty list keeps the header hidden even in MODE_SWITCHER; each call builds a new
     * list, and onBaseViewCreated calls it up to three times.
     */
    protected List<TabData> getTabs() {
        return new ArrayList<>();
    }
    /**
     * Receives the Integer tag of the newly selected tab, that is, the TabData.type it was built
     * from.
     */
    protected void onSettingsTabSelected(int type) {}

    /**
     * Called once from onBaseViewCreated after the adapter exists and before viewCreated, so
     * implementations can already call updateItems.
     */
    protected abstract void addSettingsData();
    /**
     * Runs after the rows are added but before EventBus registration and the tab setup.
     */
    public abstract void viewCreated(View v, @Nullable Bundle args);
    protected abstract void viewDestroyed();

    //大屏会用得到
    Deque<Fragment> fragments = new ArrayDeque<>();

    /**
     * Routes a row click; each check can end the handling early, and the order matters. On a
     * non-big-screen click, free-login accounts are ignored. A row whose onClick(1) returns true
     * handles the click itself and skips logging and navigation. Otherwise, the click is logged
     * with the row's lx id when it has one. The target then opens in the right pane or a new
     * activity, depending on CommonUtilsKt.isBigScreen rather than the isBigScreen argument.
     * refresh re-binds the rows so the highlight follows currentFragmentName.
     */
    @Override
    public void onClickedItem(Class<? extends Fragment> fragmentClass, boolean isBigScreen, SettingsItem.ISettings item) {

        if (!isBigScreen && HoraiAccountManager.getInstance().isFreeLogin()) {
            return;
        }

        if (item != null && item.onClick(1)) {
            return;
        }

        if (item != null && !TextUtils.isEmpty(item.getLx())) {
            LogUtilsKt.LogClick(this, pageName(), "b_" + item.getLx() + "_mc");
        }

        if (CommonUtilsKt.isBigScreen()) {
            refreshCurrentFragment(fragmentClass);
        } else {
            handleSettingUrl(fragmentClass);
        }
        refresh();
    }

    /**
     * Page id passed to click logging in onClickedItem; subclasses may override it.
     */
    protected String pageName() {
        return "c_order_b_jucbobpn";
    }

    /**
     * Entry point for a row click: the stack is cleared first, so the clicked fragment becomes its
     * only entry, for example [B, A] becomes [C] after clicking C.
     */
    protected void refreshCurrentFragment(Class<? extends Fragment> clazz){
        //点了以后要清空堆栈
        fragments.clear();
        refreshCurrentFragment(clazz,true,null);
    }

    /**
     * Shows clazz in the right container, or does nothing when clazz is null, the fragment is
     * detached, or the same class is already current. This check is why currentFragmentName must
     * be cleared when the stack empties.
     */
    protected void refreshCurrentFragment(Class<? extends Fragment> clazz, boolean needStackFragment, Bundle bundle) {
        if (clazz == null || getActivity() == null) {
            return;
        }
        if (TextUtils.equals(currentFragmentName,clazz.getName())){
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The name is recorded before the instance is resolved, so a later call for the same class
        // returns at the equality check above.
        currentFragmentName = clazz.getName();
        // 先判断堆栈里是否存在同样名字的fragment，注意:此时未add
        currentFragment = getChildFragmentManager().findFragmentByTag(clazz.getSimpleName());
        //如果不存在，就create新建一个
        if (currentFragment == null) {
            try {
                // A new child needs a public no-argument constructor; any reflection failure is
                // swallowed and falls through to the null check below.
                currentFragment = clazz.newInstance();
            } catch (Exception e) {

            }
        }
        if (currentFragment == null) {
            return;
        }
        // Replaces any previous arguments, including with null when the caller passes no bundle.
        currentFragment.setArguments(bundle);
        //只有点击进来的child fragment才需要入栈
        if (needStackFragment){
            fragments.push(currentFragment);
        }
        // Tagging with the simple class name lets the findFragmentByTag lookup above find this
        // instance next time.
        transaction.replace(R.id.rightFragmentContainer, currentFragment, clazz.getSimpleName());
        transaction.addToBackStack(getActivity().getClass().getName());
        // Allows the commit even after the activity state has been saved, at the price of possibly
        // losing this change on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Delivered on the main thread; the isAdded check skips re-binding while the fragment is
     * detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HDSettingsRefreshEvent event) {
        if (this.isAdded()) {
            refresh();
        }
    }

    /**
     * Handles requests from child screens to open another child or go back one step in the
     * big-screen stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HDSettingsShowFragmentEvent event) {
        if (event == null){
            return;
        }
        // A pop-back request is a bundle with is_pop_back set to true; other bundles fall through
        // and are only passed on as arguments.
        if (event.getMBundle() != null && event.getMBundle().getBoolean("is_pop_back",false) && getFragmentManager() != null){
            // Drops the head and re-shows the new head with the event's bundle, without pushing it
            // again. For example, [B, A] becomes [A] and A is shown with that bundle.
            fragments.pollFirst();
            final Fragment fragment = fragments.peekFirst();
            if (fragment != null){
                refreshCurrentFragment(fragment.getClass(),false,event.getMBundle());
            } else {
                // With the stack empty, clearing the name lets the next row click show even the
                // class that was last on screen.
                currentFragmentName = "";
            }
            return;
        }
        if (event.getFragmentClass() == null){
            return;
        }
        // A forward request is pushed, so a later pop-back or back press returns to the previous
        // child.
        refreshCurrentFragment(event.getFragmentClass(),true,event.getMBundle());
    }

    /**
     * Returns true when it consumed the back press. For example, [C, B] becomes [B] and B is shown
     * again. With a single entry [C], the stack empties and only the name is cleared, so C stays
     * visible but is no longer highlighted. It returns false for an empty stack so the caller
     * handles back itself.
     */
    public boolean onBackPressed() {
        if (fragments.size() > 0 && getFragmentManager() != null) {
            fragments.pop();
            final Fragment fragment = fragments.peekFirst();
            if (fragment != null){
                refreshCurrentFragment(fragment.getClass(),false,null);
            } else {
                currentFragmentName = "";
            }
            return true;
        }
        return false;
    }

    /**
     * A row is highlighted only when its target class is exactly the one shown on the right; a
     * null class is never highlighted.
     */
    @Override
    public boolean showClickState(Class<? extends Fragment> clazz) {
        return clazz != null && TextUtils.equals(currentFragmentName, clazz.getName());
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_base_fragment, container, false);
    }

    /**
     * Binds views and sets up the list before subclass hooks run: adapter, then addSettingsData,
     * then viewCreated, then EventBus, then tabs.
     */
    @Override
    public void onBaseViewCreated(View v, @Nullable Bundle savedInstanceState) {
        leftContainer = (ViewGroup)v.findViewById(R.id.leftContainer);
        dividerView = v.findViewById(R.id.divider);
        rightContainer = (ViewGroup)v.findViewById(R.id.rightFragmentContainer);
        recyclerView = (RecyclerView)v.findViewById(R.id.settings_base_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        bigScreenActionBar = (ViewGroup)v.findViewById(R.id.common_actionbar);
        headerSwitcher = v.findViewById(R.id.headerSwitcher);
        switcherView = (TabLayout)v.findViewById(R.id.switcher);

        // Starts with no data; rows arrive through updateItems from addSettingsData or later.
        adapter = new SettingsAdapter(null);
        recyclerView.setAdapter(adapter);
        // Lets the recycled-view pool keep up to 20 views of view type 1 instead of the default
        // cap, so fewer rows need inflating while scrolling.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);

        // The divider and right pane exist only in the big-screen layout; elsewhere, the list
        // fills the screen and children open as activities.
        if (CommonUtilsKt.isBigScreen()) {
            dividerView.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
        }

        addSettingsData();

        viewCreated(v, savedInstanceState);

        //注册event
        EventBus.getDefault().register(this);

        if (getMode() == MODE_NORMAL || getMode() == MODE_CLIENT) {
            headerSwitcher.setVisibility(View.GONE);
        }

        if (getMode() == MODE_SWITCHER && getTabs() != null && getTabs().size() != 0) {
            headerSwitcher.setVisibility(View.VISIBLE);
            for (TabData tab : getTabs()) {
                TabLayout.Tab t = switcherView.newTab().setText(tab.name).setTag(tab.type);
                switcherView.addTab(t);
            }
            // The listener is attached after the tabs are added, so the automatic selection of the
            // first tab while adding does not reach onSettingsTabSelected.
            switcherView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Only Integer tags are forwarded, which is what TabData.type produces.
                    if (tab != null && tab.getTag() != null && tab.getTag() instanceof Integer) {
                        onSettingsTabSelected((Integer) tab.getTag());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            headerSwitcher.setVisibility(View.GONE);
        }
    }

    /**
     * Big screens show the inline action bar titled 设置; other screens hide it and use a custom
     * action bar. bigScreenActionBar must already be bound from onBaseViewCreated.
     */
    @Override
    protected void initActionBar() {
        if (CommonUtilsKt.isBigScreen()) {
            bigScreenActionBar.setVisibility(View.VISIBLE);
            confirmCustomBar(bigScreenActionBar, "设置", null);
        } else {
            bigScreenActionBar.setVisibility(View.GONE);
            addCustomActionbar("设置");
        }
    }

    /**
     * Persists the shop config every time the screen stops, so values changed in child screens are
     * saved when leaving.
     */
    @Override
    public void onStop() {
        super.onStop();
        ShopConfigManager.getInstance().resaveShopConfig();
    }

    /**
     * Final so that no subclass can skip the EventBus unregistration; subclass cleanup belongs in
     * viewDestroyed, which runs before it.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewDestroyed();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the row list; the adapter only exists after onBaseViewCreated.
     */
    protected void updateItems(ArrayList<BaseRecyclerItem> items) {
        adapter.updateData(items);
    }

    /**
     * Re-binds all rows so each getValue and showIcon re-reads the current config or connection
     * state.
     */
    protected void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Non-big-screen path: opens the child class as its own settings activity; launch failures are
     * printed and swallowed.
     */
    protected void handleSettingUrl(Class<? extends Fragment> fragmentClass) {
        if (fragmentClass != null && getActivity() != null && isAdded()) {
            try {
                CommonUtilsKt.startSubSettingActivity(getActivity(),fragmentClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes on return, for example from a sub-settings activity that changed a value shown in
     * a row.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Same as the needFixed overload below with needFixed set to false; both pass this fragment as
     * the click and highlight callback.
     */
    protected SettingsItem buildSettingsItem(Class<? extends Fragment> clazz, SettingsItem.ISettings settings) {
        return new SettingsItem(1, clazz, false, settings, this);
    }

    protected SettingsItem buildSettingsItem(Class<? extends Fragment> clazz, boolean needFixed, SettingsItem.ISettings settings) {
        return new SettingsItem(1, clazz, needFixed, settings, this);
    }

    //add header
    protected SettingsHeaderItem buildHeaderItem(String title) {
        // Header rows are built with 3 as the first constructor argument, line rows with 0, and
        // settings rows with 1.
        return new SettingsHeaderItem(3, title);
    }

    protected void addHeaderItem(ArrayList<BaseRecyclerItem> items, String title) {
        items.add(buildHeaderItem(title));
    }

    //add line
    protected void addLine1(ArrayList<BaseRecyclerItem> items) {
        // addLine1 and addLine2 differ only in the type passed to buildLineItem.
        items.add(buildLineItem(1));
    }

    protected void addLine2(ArrayList<BaseRecyclerItem> items) {
        items.add(buildLineItem(2));
    }

    protected SettingsLineItem buildLineItem(int type) {
        return new SettingsLineItem(0, type);
    }

    //add table type
    protected void addTable(List<BaseRecyclerItem> items) {
        // A row without getValue; it only opens the table type list.
        items.add(buildSettingsItem(TableTypeListFragment.class, true, new SettingsItem.ISettings() {
            @Override
            public String getName() {
                return "排队桌型管理";
            }

            @Override
            public String getLx() {
                return "order_b_3e1vncil";
            }
        }));
    }

    //add call number mode(quick)
    protected void addNumberType(List<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CallNumModeFragment.class, true,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "取号界面显示方式";
                    }

                    @Override
                    public String getValue() {
                        // Only the quick-mode constant shows as 快速取号模式; any other takeNoPattern
                        // shows as 标准模式.
                        boolean isConfigOpen = ShopConfigManager.getInstance().getInfoDetail().takeNoPattern == CommonConstants.Companion.getCALLNUM_QUICK_MODE();
                        return isConfigOpen ? "快速取号模式" : "标准模式";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_rvphuuvq";
                    }
                }
        ));
    }

    //call mode
    protected void addAudioType(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CallModeFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "叫号模式";
                    }

                    @Override
                    public String getValue() {
                        // Joins the repeat count and the speed with one space, for example 连续叫号三次
                        // 快速. An unmatched count falls back to 单次叫号 and an unmatched speed to 正常.
                        StringBuilder builder = new StringBuilder("");
                        if (ShopConfigManager.getInstance().getConfigDetail().callNumberTimes == CommonConstants.Companion.getCALL_THREE_MODE()) {
                            builder.append("连续叫号三次");
                        } else if (ShopConfigManager.getInstance().getConfigDetail().callNumberTimes == CommonConstants.Companion.getCALL_TWO_MODE()) {
                            builder.append("连续叫号两次");
                        } else {
                            builder.append("单次叫号");
                        }

                        builder.append(" ");
                        if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_MOSTFAST()) {
                            builder.append("超快速");
                        } else if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_FAST()) {
                            builder.append("快速");
                        } else if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                            builder.append("极速");
                        } else {
                            builder.append("正常");
                        }

                        return builder.toString();
                    }

                    @Override
                    public String getLx() {
                        return "order_b_tzp5h6hr";
                    }
                }));

    }

    //wxapp switch
    protected void addWXAppSwitch(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(WxappSwitchFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "扫码自助取号";
                    }

                    @Override
                    public String getValue() {
                        // Only an open value of exactly 1 counts as on; any other value shows as
                        // off.
                        boolean isConfigOpen = ShopConfigManager.getInstance().getInfoDetail().open == 1;

                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_m60vzno7";
                    }
                }));

    }

    //DP entrance
    protected void addDPEntrance(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(DPEntranceFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "美团/大众点评APP取号";
                    }

                    @Override
                    public String getValue() {
                        // Same rule as the row above: only a dpOpen value of 1 shows as on.
                        boolean isConfigOpen = ShopConfigManager.getInstance().getInfoDetail().dpOpen == 1;

                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_zf7g2vbc";
                    }
                }));

    }

    //waite time
    protected void addWaitTime(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(WaitTimeFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "展示需要等位时长";
                    }

                    @Override
                    public String getValue() {
                        // Reads displayWaitingTime through displayWaitingTimeDetail; only 1 shows
                        // as on.
                        boolean isConfigOpen = ShopConfigManager.getInstance().
                                getConfigDetail().displayWaitingTimeDetail.displayWaitingTime == 1;

                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_w2g7m7ug";
                    }
                }));

    }

    //custom prompt
    protected void addCustomPrompt(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CustomPromptFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "小票/APP排队提示语";
                    }

                    @Override
                    public String getValue() {
                        // Only a tipsOpen value of 1 shows as on.
                        boolean isConfigOpen = ShopConfigManager.getInstance().getInfoDetail().tipsOpen == 1;

                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_97aveawl";
                    }
                }));

    }

    //page mode
    protected void addPageMode(List<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(PageModeFragment.class, true,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "横竖屏";
                    }

                    @Override
                    public String getValue() {
                        // Stays empty when the current page mode matches none of the four
                        // constants; the checks are separate ifs, so the last match wins.
                        String description = "";
                        if (CommonUtilsKt.getCurrentPageMode() == CommonConstants.Companion.getTABLET_MODE()) {
                            description = "平板模式";
                        }
                        if (CommonUtilsKt.getCurrentPageMode() == CommonConstants.Companion.getTABLET_MODE_180()) {
                            description = "平板模式旋转180度";
                        }
                        if (CommonUtilsKt.getCurrentPageMode() == CommonConstants.Companion.getMOBILE_MODE()) {
                            description = "手机模式";
                        }
                        if (CommonUtilsKt.getCurrentPageMode() == CommonConstants.Companion.getMOBILE_MODE_180()) {
                            description = "手机模式旋转180度";
                        }

                        return description;
                    }

                    @Override
                    public String getLx() {
                        return "order_b_9vf3vsk9";
                    }
                }));
    }

    //add coupon(give to user)
    protected void addCoupon(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(PromotionListFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "排队优惠设置";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_r0y2mw3y";
                    }
                }));

    }

    //calling speend
    protected void addCallSpeedType(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CallSpeedFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "叫号速度";
                    }

                    @Override
                    public String getValue() {
                        // Same speed mapping as the second half of the call-mode row: an unmatched
                        // speed shows 正常.
                        if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_MOSTFAST()) {
                            return "超快速";
                        } else if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_FAST()) {
                            return "快速";
                        } else if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                            return "极速";
                        }

                        return "正常";
                    }
                }));

    }

    //auido
    protected void addAudio(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CustomAudioFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "叫号语音";
                    }

                    @Override
                    public String getValue() {
                        // Shows whatever text the custom audio setting currently holds.
                        return CommonUtilsKt.getCustomAudioText().toString();
                    }

                    @Override
                    public String getLx() {
                        return "order_b_smk11q4n";
                    }
                }));

    }

    //skip delay
    protected void addSkipDelaySetting(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(SkipDelaySettingFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "过号延号设置";
                    }

                    @Override
                    public String getValue() {
                        // Zero means the feature is off; otherwise, the count is shown with a
                        // suffix, for example 3 becomes 3桌.
                        final int skipCallNum = ShopConfigManager.getInstance().getConfigDetail().skipCallNum;
                        if (skipCallNum == 0) {
                            return "未开启";
                        }
                        return skipCallNum + "桌";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_z6hl3lqu";
                    }
                }));

    }

    //tv connection
    protected void addTVConnect(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(TVSettingFragment.class, true,
                new SettingsItem.ISettings() {
                    @Override
                    public String getValue() {
                        // For example, 2 connected TVs show as 2台电视 with a trailing space, and 0
                        // shows as 未连接.
                        final int size = TVConnectAdapterManager.getInstance().getSize();
                        return size > 0 ? size + "台电视 " : "未连接";
                    }

                    @Override
                    public String getName() {
                        return "电视连接与播放设置";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_k27nxjyh";
                    }
                }));

    }

    //multi login
    protected void addMultiLogin(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(MultiLoginSettingFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "多设备登录";
                    }

                    @Override
                    public String getValue() {
                        if (ShopConfigManager.getInstance().getConfigDetail().isMultiLoginOpen == 1) {
                            return "已开启";
                        } else {
                            return "已关闭";
                        }
                    }

                    @Override
                    public String getLx() {
                        return "order_b_p0t98e3g";
                    }
                }));
    }

    //bluetooth
    protected void addBlueTooth(List<BaseRecyclerItem> items) {
        // The target fragment class is chosen at run time by the app instance for the current
        // activity, so this row's destination can vary.
        items.add(buildSettingsItem(HoraiInitApp.getInstance().getPrinterFragment(getActivity()), true, new SettingsItem.ISettings() {
            @Override
            public String getName() {
                return "打印机设置";
            }

            @Override
            public String getValue() {
                return HoraiInitApp.getInstance().getPrinterService().isConnectPrinter() ? "已连接" : "未连接";
            }

            @Override
            public String getLx() {
                return "order_b_2hbkg4a5";
            }
        }));
    }

    //audio
    protected void addBluetoothAudio(List<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(BluetoothAudioFragment.class, true, new SettingsItem.ISettings() {
            @Override
            public String getName() {
                return "音箱连接";
            }

            @Override
            public String getValue() {
               // Shown as connected when at least one speaker is in the connected list.
               return BluetoothAudioManager.getInstance().getConnectedList().size() > 0 ? "已连接" : "未连接";
            }

            @Override
            public String getLx() {
                return "order_b_cj2wpsgn";
            }
        }));
    }

    //help
    protected void addUserHelp(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(UserHelpFragment.class, true,
                new SettingsItem.ISettings() {
                    @Override
                    public String getLx() {
                        return "order_b_hobm8mpw";
                    }

                    @Override
                    public String getName() {
                        return "常见问题与帮助";
                    }

                    @Override
                    public boolean showIcon() {
                        // The icon shows only when the user-help red point exists and reports that
                        // it should be displayed.
                        final RedPointData redPoint = RedPointManager.Companion.getInstance().getRedPoint(RedPointManager.Companion.getInstance().getUSER_HELP_RP());
                        return redPoint != null && redPoint.showRedPoint();
                    }
                }));

    }

    //broadcast
    protected void addBroadCast(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(BroadcastListFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "前厅宣传广播";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_gaudxeq1";
                    }
                }));

    }

    //add remark list
    protected void addRemarkList(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(RemarkListFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "取号备注";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_bhu49up8";
                    }
                }));

    }

    //add setting-auto make queue number
    protected void addMakeZero(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(MakeZeroFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "排号自动归零";
                    }

                    @Override
                    public String getValue() {
                        // Reads the autoReset flag directly from the auto-reset config.
                        boolean isConfigOpen = ShopConfigManager.getInstance().getOrderAutoResetConfig().autoReset;
                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_r4tmzska";
                    }
                }));

    }

    //need show dialog
    protected void addNeedShowDialog(ArrayList<BaseRecyclerItem> items) {

        items.add(buildSettingsItem(NeedShowInqueueDialogFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "是否提示未按顺序操作";
                    }

                    @Override
                    public String getValue() {
                        // Reflects the stored flag for the out-of-order operation prompt.
                        return ShopConfigManager.getInstance().isNeedShowDialogInQueue() ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_kkjka1re";
                    }
                }));

    }

    //add setting-table number
    protected void addTableNum(ArrayList<BaseRecyclerItem> items) {
        // Only a name is set here; the row opens the table number settings.
        items.add(buildSettingsItem(TableNumSettingFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "排队号码设置";
                    }
                }));

    }

    //add setting- take number password
    protected void addUserTakePass(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(UserTakePassFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "顾客自助取号界面密码保护";
                    }

                    @Override
                    public String getValue() {
                        // Reflects whether the password guard for the customer self-service screen
                        // is on.
                        boolean isConfigOpen = UserTakeNumUtil.getInstance().getIsOpen();
                        return isConfigOpen ? "已开启" : "未开启";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_gxr9xvwi";
                    }
                }));

    }

    //add setting- check sustem
    protected void addCheck(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(CheckSystemFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "问题自检";
                    }

                    @Override
                    public String getLx() {
                        return "order_b_hhavae4p";
                    }
                }));

    }

    protected void addQrcodeConfig(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(QrcodeSwitchFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        // Reads a string resource, so binding this row needs the fragment attached
                        // to a context.
                        return getResources().getString(R.string.show_qrcode);
                    }

                    @Override
                    public String getValue() {
                        // Only an isSwitchOpen value of 1 shows as on.
                        return ShopConfigManager.getInstance().getQrCodeSwitchDetail().isSwitchOpen == 1
                                ? "已开启" : "未开启";
                    }
                }));
    }

    protected void addRmsDesk(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(DeskOpenConfigFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "主收银台连接";
                    }

                    @Override
                    public String getValue() {
                        // Reflects the live connection state of the main cashier connection at
                        // bind time.
                        return ConnectPosManager.getInstance().isConnect() ? "已连接" : "未连接";
                    }
                }));
    }

    protected void addTakeLimit(ArrayList<BaseRecyclerItem> items) {
        items.add(buildSettingsItem(TakeNumLimitFragment.class,
                new SettingsItem.ISettings() {
                    @Override
                    public String getName() {
                        return "取号数量限制";
                    }

                    @Override
                    public String getValue() {
                        // userLimitStatus is used directly as an index into the take_limit string
                        // array, for example status 1 shows the array's second entry. The row
                        // shows an empty string when the fragment has no activity.
                        if (getActivity() != null){

                            String[] status = getActivity().getResources().
                                    getStringArray(R.array.take_limit);
                            return status[ShopConfigManager.getInstance().getConfigDetail().userLimitStatus];
                        }
                        return "";
                    }
                }));
    }
}
