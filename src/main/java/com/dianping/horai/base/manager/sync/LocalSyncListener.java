/*
 * Gates sync callbacks on login mode. onStart, beatSyncOnce and onDestroy each return at once when
 * the account is in cloud login; otherwise each calls its matching abstract underscore hook. Only
 * beatSyncOnce is final, so subclasses cannot override it to skip that check.
 */
package com.dianping.horai.base.manager.sync;

import com.dianping.horai.base.manager.HoraiAccountManager;

public abstract class LocalSyncListener implements OnSyncListener {

    @Override
    public void onStart() {
        if (HoraiAccountManager.getInstance().isCloudLogin()) {
            return;
        }
        _onStart();
    }

    public abstract void _onStart();

    @Override
    final public void beatSyncOnce() {
        if (HoraiAccountManager.getInstance().isCloudLogin()) {
            return;
        }
        _beatSyncOnce();
    }

    public abstract void _beatSyncOnce();

    @Override
    public void onDestroy() {
        if (HoraiAccountManager.getInstance().isCloudLogin()) {
            return;
        }
        _onDestroy();
    }

    public abstract void _onDestroy();
}
