/*
 * Exposes two listeners, one for data and one for server-handled actions, to whoever holds this
 * config.
 */
package com.dianping.horai.old.lannet.data;

import com.dianping.horai.old.lannet.business.OnDataListener;
import com.dianping.horai.old.lannet.business.OnServerHandleActionListener;

public interface IMultiLoginConfig {

    OnDataListener getOnDataListener();

    OnServerHandleActionListener getOnServerHandleActionListener();
}
