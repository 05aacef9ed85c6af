/*
 * Tab bar that wraps an inner TabLayout and can place one extra tab view on each side of it,
 * outside the TabLayout. Outside code uses one index over all tabs: the left tab, when present, is
 * index 0 and shifts every inner tab up by one, and the right tab is the last index. selectIndex
 * holds that combined index and changes through the TabLayout listener, taps on the side views or
 * selectTab(int). checkTabStatus repaints colors and the indicator from it, and reMeasureTabWidth
 * gives visible tabs equal widths.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.horai.common.R;

public class SmartTabLayout extends LinearLayout implements View.OnClickListener{
    /**
     * Inflating with this as root returns this view itself, so rootView and this share children:
     * the left view goes in at child 0 and the right view is appended last.
     */
    private LinearLayout rootView;
    private TabLayout tabLayout;
    private TabLayout.Tab leftTab;
    private TabLayout.Tab rightTab;
    private boolean isIndicatorNeedShow;
    /**
     * reMeasureTabWidth switches the TabLayout to scrollable mode above this many tabs.
     */
    private int maxTabCount = 7;
    /**
     * Combined index over side and inner tabs, not the TabLayout's own position.
     */
    private int selectIndex = 0;

    private OnTabSelectedListener onTabSelectedListener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_smart_tab_layout, this);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayoutView);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab();
                if (onTabSelectedListener != null){
                    onTabSelectedListener.onTabSelected(selectIndex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Side-tab taps change selectIndex without moving the TabLayout's selection, so
                // tapping the inner tab that is still selected arrives here, not in onTabSelected.
                // Example with a left tab: inner tab 2 is selected, which is combined index 3.
                // Tapping the left tab sets selectIndex to 0. Tapping inner tab 2 again gives 3,
                // which differs from 0, so the listener hears 3.
                int currentIndex = tabLayout.getSelectedTabPosition();
                if (leftTab != null){
                    currentIndex++;
                    if (currentIndex != selectIndex){
                        selectTab();
                        if (onTabSelectedListener != null){
                            onTabSelectedListener.onTabSelected(selectIndex);
                        }
                    }
                } else if (currentIndex != selectIndex){
                    selectTab();
                    if (onTabSelectedListener != null){
                        onTabSelectedListener.onTabSelected(selectIndex);
                    }
                }
            }
        } );
        checkTabStatus();
    }

    /**
     * Converts the TabLayout position to the combined index and does not repaint.
     */
    private void selectTab() {
        selectIndex = tabLayout.getSelectedTabPosition();
        if (leftTab != null){
            selectIndex++;
        }
    }

    public int getSelectedTabPosition(){
        return selectIndex;
    }

    public void addLeftTab(Tab tab){
        this.leftTab = tab;
        // The tab is remembered even without a custom view, but only a custom view is placed in
        // the bar and wired for clicks.
        if (tab != null && tab.getCustomView() != null){
            View view = tab.getCustomView();
            view.setId(R.id.tab_left);
            view.setOnClickListener(this);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            rootView.addView(view, 0);
        }
    }

    public void addRightTab(Tab tab){
        this.rightTab = tab;
        if (tab != null && tab.getCustomView() != null){
            View view = tab.getCustomView();
            view.setId(R.id.tab_right);
            view.setOnClickListener(this);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            rootView.addView(view);
        }
    }


    public void removeLeftTab(){
        if (leftTab != null){
            if (leftTab.getCustomView() != null) {
                // Removes child 0 only when addLeftTab put a view there.
                rootView.removeViewAt(0);
            }
            leftTab = null;
        }
    }

    public void removeRightTab(){
        int count = getChildCount();
        int index = count - 1;
        if (index < 0 ){
            return;
        }
        // Removes the last child, which is where addRightTab appended its view. The guard above
        // skips an empty layout.
        if (rightTab != null) {
            rightTab = null;
            rootView.removeViewAt(index);
        }
    }

    /**
     * Maps a combined index to a tab. Example with both side tabs and three inner tabs: the count
     * is 5, index 0 is the left tab, index 4 is the right tab, and index 2 is inner tab 1.
     */
    public TabLayout.Tab getTabAt(int index) {
        int count = getTabCount();
        if (leftTab != null  && index == 0){
            return leftTab;
        }
        // the right tab is the last one counted by getTabCount()
        if (rightTab != null && index == count - 1) {
            return rightTab;
        }
        if (leftTab != null){
            return tabLayout.getTabAt(index - 1);
        }
        return tabLayout.getTabAt(index);
    }

    public void setScrollPosition(final int position, final float positionOffset) {
        int count = tabLayout.getTabCount();

        int index = position;
        // Converts to the inner position. Side-tab indexes fall outside 0..count-1 and are
        // ignored; for example, the left tab maps to -1.
        if (leftTab != null){
            index--;
        }
        if (index >= 0 && index < count) {
            tabLayout.setScrollPosition(index, positionOffset, true);
        }
    }

    public void removeAllTabs() {
        // Inner tabs are removed first, then the side views by position.
        tabLayout.removeAllTabs();
        removeLeftTab();
        removeRightTab();
    }

    public Tab newTab() {
        return tabLayout.newTab();
    }

    public void addTab(Tab tab){
        // The tab is added without being selected, so adding it does not fire onTabSelected.
        tabLayout.addTab(tab, false);
    }


    /**
     * Sets the combined index and repaints, but does not notify the listener or move the
     * TabLayout's own selection.
     */
    public void selectTab(int position){
        selectIndex = position;
        checkTabStatus();
    }


    /**
     * Walks every combined index, giving the selected one theme_color text and the rest
     * light_gray. Side views and inner custom views are cast to SuperscripTextView. The indicator
     * turns white when a side tab is selected; otherwise it is theme_color only if
     * isIndicatorNeedShow.
     */
    public void checkTabStatus() {
        int tabCount = getTabCount();
        int rightIndex = getChildCount() - 1;
        tabLayout.setTabTextColors(getResources().getColor(R.color.light_gray), getResources().getColor(R.color.theme_color));
        for (int i = 0; i < tabCount; i++) {
            if (i == selectIndex) {
                if ( leftTab != null) {
                    // Side backgrounds are reset to white only when selectIndex matches some
                    // index, so an out-of-range value leaves them unchanged.
                    getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (rightTab != null) {
                    getChildAt(rightIndex).setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (leftTab != null && i == 0) {
                    if (leftTab.getCustomView() != null) {
                        ((SuperscripTextView) getChildAt(0)).setTextColor(getResources().getColor(R.color.theme_color));
                        if (isIndicatorNeedShow) {
                            getChildAt(0).setBackground(getResources().getDrawable(R.drawable.bg_tab_item_select));
                        }
                    }
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                } else if (rightTab != null && i == tabCount - 1) {
                    ((SuperscripTextView) getChildAt(rightIndex)).setTextColor(getResources().getColor(R.color.theme_color));
                    if (isIndicatorNeedShow) {
                        getChildAt(rightIndex).setBackground(getResources().getDrawable(R.drawable.bg_tab_item_select));
                    }
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));


                } else {
                    if (leftTab != null){
                        // When a left tab exists, each inner tab sits one below its combined
                        // index.
                        Tab tab = tabLayout.getTabAt(i - 1);
                        if (tab != null && tab.getCustomView() != null) {
                            ((SuperscripTextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.theme_color));
                        }
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(isIndicatorNeedShow?R.color.theme_color:R.color.white));
                    } else {
                        Tab tab = tabLayout.getTabAt(i);
                        if (tab != null && tab.getCustomView() != null) {
                            ((SuperscripTextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.theme_color));
                        }
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(isIndicatorNeedShow?R.color.theme_color:R.color.white));
                    }
                }

            } else {
                if (leftTab != null && i == 0) {
                    if (leftTab.getCustomView() != null) {
                        ((SuperscripTextView) getChildAt(0)).setTextColor(getResources().getColor(R.color.light_gray));
                    }
                } else if (rightTab != null && i == tabCount - 1) {
                    ((SuperscripTextView) getChildAt(rightIndex)).setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    if (leftTab != null){
                        Tab tab = tabLayout.getTabAt(i - 1);
                        if (tab != null && tab.getCustomView() != null) {
                            ((SuperscripTextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.light_gray));
                        }
                    } else {
                        Tab tab = tabLayout.getTabAt(i);
                        if (tab != null && tab.getCustomView() != null) {
                            ((SuperscripTextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.light_gray));
                        }
                    }
                }
            }
        }
    }

    public void setIndicatorNeedShow(boolean isNeedShow) {
        isIndicatorNeedShow = isNeedShow;
    }

    /**
     * Side tabs count only when they have a custom view, which matches the views actually added to
     * the layout.
     */
    public int getTabCount(){
        int count = tabLayout.getTabCount();
        if (leftTab != null && leftTab.getCustomView() != null){
            count++;
        }
        if (rightTab != null && rightTab.getCustomView() != null){
            count++;
        }
        return count;
    }

    /**
     * Each visible tab gets totalWidth divided by the tab count, with the count capped at
     * maxTabCount. Example: totalWidth 1400 with a left tab and four inner tabs gives 5 tabs in
     * fixed mode, 280 pixels each, and an inner container of 280 * 4 = 1120. With 9 tabs and the
     * default cap of 7 the width is 200 and the TabLayout scrolls. With no tabs the division
     * throws ArithmeticException.
     */
    public void reMeasureTabWidth(int totalWidth) {
        int tabCount = tabLayout.getTabCount();
        int rightIndex = getChildCount() - 1;
        int viewCount = 0;
        int count = getTabCount();
        if (count > maxTabCount){
            count = maxTabCount;
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            count = getTabCount();
        }
        int width = totalWidth / count;
        /**
         * 计算并设置左侧窗tab宽度
         */
        if (leftTab != null) {
            ViewGroup.LayoutParams params = rootView.getChildAt(0).getLayoutParams();
            params.width = width;
            rootView.getChildAt(0).setLayoutParams(params);
            viewCount++;
        }
        /**
         * 计算并设置右侧窗tab宽度
         */
        if (rightTab != null) {
            ViewGroup.LayoutParams params = rootView.getChildAt(rightIndex).getLayoutParams();
            params.width = width;
            rootView.getChildAt(rightIndex).setLayoutParams(params);
            viewCount++;
        }

        /**
         * 修改常规tab的宽度
         */
        for (int i = 0; i < tabCount; i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null  && tab.getCustomView() != null) {
                ViewGroup.LayoutParams params2 = tab.getCustomView().getLayoutParams();
                params2.width = width;
                tab.getCustomView().setLayoutParams(params2);
            }
        }

        /**
         * 修改正常tab总长度，保证居中
         */
        ViewGroup.LayoutParams params3 = ((LinearLayout) tabLayout.getParent()).getLayoutParams();
        // The inner container is sized for the counted tabs minus the side ones, so the side views
        // keep their share of the total.
        params3.width = width * (count - viewCount);
        ((LinearLayout) tabLayout.getParent()).setLayoutParams(params3);
        checkTabStatus();
    }

    public void setMaxTabCount(int maxTabCount){
        this.maxTabCount = maxTabCount;
    }

    public int getMaxTabCount() {
        return maxTabCount;
    }

    public boolean isIndicatorNeedShow() {
        return isIndicatorNeedShow;
    }


    public void setOnTabSelectedListener(OnTabSelectedListener listener){
        onTabSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Side views only update the index and notify the listener. Repainting is left to
        // checkTabStatus or selectTab(int).
        if (v.getId() == R.id.tab_left){
            selectIndex = 0;
            if (onTabSelectedListener != null){
                onTabSelectedListener.onTabSelected(selectIndex);
            }
        }else if ( v.getId() == R.id.tab_right){
            // The right tab is always the last combined index.
            selectIndex = getTabCount() - 1;
            if (onTabSelectedListener != null){
                onTabSelectedListener.onTabSelected(selectIndex);
            }
        }
    }

    public interface OnTabSelectedListener{
        void onTabSelected(int index);
    }
}
