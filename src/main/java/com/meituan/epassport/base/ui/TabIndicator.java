/*
 * A two-tab header tied to a ViewPager. It inflates a left tab, a right tab and a divider, and
 * marks the selected tab by color and by disabling it. A tap on a tab runs the internal page
 * listener, scrolls the pager and restyles the tabs, and pager swipes reach the same listener.
 * Taps do nothing until setViewPager is given a pager with an adapter, since that call creates the
 * listener. Tab titles come from the adapter's page titles.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;

public class TabIndicator extends LinearLayout {

    /**
     * Slot 0 holds the left tab and slot 1 the right; getChild returns null for any other index.
     */
    private TextView[] childs = new TextView[2];
    private View mDivider;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener internalPageChangeListener;

    public TabIndicator(Context context) {
        super(context);
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.epassport_pretty_tab_indicator, this);

        this.childs[0] = (TextView) findViewById(R.id.left_tab);
        this.childs[1] = (TextView) findViewById(R.id.right_tab);
        this.mDivider = findViewById(R.id.middle_divider);

        initTabAction(0);
        initTabAction(1);
    }

    /**
     * 获取指定index的title view
     * @param index 位置索引
     * @return title view
     */
    @Nullable
    public TextView getChild(int index) {
        if (index < 0 || index > 1) {
            return null;
        }

        return childs[index];
    }

    private void initTabAction(int index) {
        TextView view = getChild(index);
        if (view == null) {
            return;
        }

        // Until setViewPager has created the listener, taps are ignored.
        view.setOnClickListener(view1 -> {
            if (internalPageChangeListener == null) {
                return;
            }
            // This call restyles only when the adapter has one or two pages, while the viewChanged
            // call below restyles without that check.
            internalPageChangeListener.onPageSelected(index);
            viewPager.setCurrentItem(index, true);
            viewChanged(index);
        });
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Without a pager or an adapter, no listener is created or attached.
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }
        initPagerChangeListener();
        viewPager.removeOnPageChangeListener(internalPageChangeListener);
        viewPager.addOnPageChangeListener(internalPageChangeListener);
        // Styles the tabs for the page the pager shows right now.
        internalPageChangeListener.onPageSelected(viewPager.getCurrentItem());
        int count = this.viewPager.getAdapter().getCount();
        // With a single page, the right tab and the divider are hidden.
        if (count == 1) {
            mDivider.setVisibility(GONE);
            childs[1].setVisibility(GONE);
        }
        for (int i = 0; i < count; i ++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            // The length check skips pages past the second, and an empty title leaves the tab's
            // existing text.
            if (!TextUtils.isEmpty(title) && childs.length > i) {
                childs[i].setText(title);
            }
        }
    }

    private void initPagerChangeListener() {
        internalPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes restyle only when isAuthorized accepts the page count.
                if (!isAuthorized()) {
                    return;
                }
                viewChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        };
    }

    private void viewChanged(int index) {
        TextView pageTv = getChild(index);
        // 1 - index maps 0 to 1 and 1 to 0; for any other index getChild returns null and nothing
        // changes.
        TextView unSelectTv = getChild(1 - index);
        if (pageTv == null || unSelectTv == null) {
            return;
        }
        pageTv.setTextColor(getResources().getColor(R.color.epassport_pw_text));
        // A disabled view does not fire its click listener, so tapping the tab already selected
        // does nothing.
        pageTv.setEnabled(false);
        unSelectTv.setTextColor(getResources().getColor(R.color.epassport_status_bar_color));
        unSelectTv.setEnabled(true);
    }

    private boolean isAuthorized() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }

        int count = viewPager.getAdapter().getCount();
        // Accepts only one or two pages: a count of 2 gives true, while 0 or 3 gives false.
        return !(count <= 0 || count > 2);
    }

    public void setSelectedTabIndicatorColor(@ColorInt int color) {

    }

    public void setTabTextColors(@ColorInt int color) {

    }
}
