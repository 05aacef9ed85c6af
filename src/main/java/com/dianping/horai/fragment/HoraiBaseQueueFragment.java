package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.NotifyBaseQueueEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the queue and history pages of the queue screen's pager: each page refreshes its list
 * when the pager posts NotifyBaseQueueEvent; a "visible only" event reaches only the page shown.
 */
public abstract class HoraiBaseQueueFragment extends HoraiBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyBaseQueueEvent(NotifyBaseQueueEvent event) {
        if (event.isNotifyVisibleOnly() && !getUserVisibleHint()) {
            return;
        }
        if (isAdded() && getView() != null) {
            notifyQueue();
        }
    }

    /**
     * Redraws the page's list from the data it holds.
     */
    public abstract void notifyQueue();
}
