/*
 * Pairs an OnDataListener with an OnServerHandleActionListener, so a caller can get both lannet
 * callbacks from one object.
 */
package com.dianping.horai.utils.multilogin;

import com.dianping.horai.utils.lannet.business.OnDataListener;
import com.dianping.horai.utils.lannet.business.OnServerHandleActionListener;

public interface IMultiLoginConfig {

    OnDataListener getOnDataListener();

    OnServerHandleActionListener getOnServerHandleActionListener();
}
