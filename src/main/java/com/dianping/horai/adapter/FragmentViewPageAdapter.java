/*
 * Builds the queue tabs of a ViewPager. A tab header of type -1 becomes a history page and any
 * other type becomes a queue page for that type, both given the current period. Whether client or
 * standard pages are used is read once from ShopConfigManager when the adapter is created. Refresh
 * requests reach the live pages through EventBus rather than through the adapter.
 */
package com.dianping.horai.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dianping.horai.base.constants.NotifyBaseQueueEvent;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.fragment.QueueClientFragment;
import com.dianping.horai.fragment.QueueClientHistoryFragment;
import com.dianping.horai.fragment.QueueFragment;
import com.dianping.horai.fragment.QueueHistoryFragment;
import com.dianping.horai.fragment.QueueMainFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FragmentViewPageAdapter extends FragmentStatePagerAdapter {

    private List<QueueMainFragment.TabHeaderData> tabHeaders;
    private int period;
    /**
     * Read once at construction, so a later login change is not seen by this adapter.
     */
    private boolean isClientLogin = ShopConfigManager.getInstance().isClientLogin();

    public FragmentViewPageAdapter(FragmentManager fm, List<QueueMainFragment.TabHeaderData> tabHeaders,int period) {
        super(fm);
        this.tabHeaders = tabHeaders;
        this.period = period;
        fm.beginTransaction().commitAllowingStateLoss();
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        QueueMainFragment.TabHeaderData headerData = tabHeaders.get(position);
        if (headerData.getType() == -1) {
            if(isClientLogin) {
                return QueueClientHistoryFragment.Companion.newInstance(period);
            }
            return QueueHistoryFragment.Companion.newInstance(period);
        }
        if (isClientLogin) {
            return QueueClientFragment.Companion.newInstance(headerData.getType(),period);
        }
        return QueueFragment.Companion.newInstance(headerData.getType(),period);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null header list gives no pages.
        if (tabHeaders == null) {
            return 0;
        }

        return tabHeaders.size();
    }

    /**
     * Posts the refresh event flagged true, unlike notifyFragments, which posts the event built
     * with no argument.
     */
    public void notifyCurrentFragment() {
        EventBus.getDefault().post(new NotifyBaseQueueEvent(true));
    }

    //所有的fragment都会收到刷新事件
    public void notifyFragments(){
        EventBus.getDefault().post(new NotifyBaseQueueEvent());
    }

    public void notifyDataSetChanged(int period){
        // The period is stored before the notify because getItemPosition returns POSITION_NONE, so
        // the pages rebuilt through getItem are created with the new period.
        this.period = period;
        super.notifyDataSetChanged();
    }


    /**
     * 返回POSITION_NONE，notifyDataSetChanged时重建所有页面
     * @return POSITION_NONE
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
