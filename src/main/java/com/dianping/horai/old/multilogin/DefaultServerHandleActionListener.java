/*
 * Applies queue actions sent by LAN clients to the local queue store, then pushes the refreshed
 * queue state back out. onHandleQueueAction maps an action code to a QueueServiceManager call on
 * the stored record found by orderViewId. It then broadcasts getAllQueueData from the supplied
 * OnDataListener through ServerLanNeter. The connect and data-action callbacks do nothing, and
 * clientIps is only read or replaced through its accessors. One lazily created instance is
 * returned by getInstance.
 */
package com.dianping.horai.old.multilogin;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.old.lannet.ServerLanNeter;
import com.dianping.horai.old.lannet.business.OnDataListener;
import com.dianping.horai.old.lannet.business.OnServerHandleActionListener;
import com.dianping.horai.old.lannet.core.Reply;

import java.util.HashSet;
import java.util.Set;

public class DefaultServerHandleActionListener implements OnServerHandleActionListener {

    private static DefaultServerHandleActionListener instance;
    /**
     * Set of client IP strings; nothing in this class adds to or removes from it.
     */
    private Set<String> clientIps = new HashSet<>();

    public static DefaultServerHandleActionListener getInstance() {
        if (instance == null) {
            instance = new DefaultServerHandleActionListener();
        }
        return instance;
    }

    /**
     * Empty: nothing is sent through reply on connect.
     */
    @Override
    public void onConnect(int clientId, int subAction, Reply reply, OnDataListener onDataListener) {

    }

    @Override
    public void onHandleQueueAction(QueueInfo queueInfo, int queueAction, Reply reply, OnDataListener onDataListener) {
        // Codes without a case, such as 104 or 105, fall through silently: nothing changes and
        // nothing is broadcast.
        switch (queueAction) {
            case 100: // 叫号
                if (null != queueInfo) {
                    // The action is applied to the server's own stored record, looked up by
                    // orderViewId, rather than to the client's copy; an unknown id makes the whole
                    // action a no-op with no broadcast.
                    QueueInfo activeQueueInfo = QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId);
                    if (activeQueueInfo != null) {
                        // The call count is raised before callQueue runs, e.g. 2 becomes 3, so
                        // callQueue sees the updated count.
                        activeQueueInfo.callTimes = activeQueueInfo.callTimes + 1;
                        QueueServiceManager.getInstance().callQueue(activeQueueInfo);
                        // Broadcasts the full queue snapshot after each change so every client
                        // sees the new state, not just the sender.
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 103: // 撤销
                if (queueInfo != null) {
                    QueueInfo activeQueueInfo = QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId);
                    if (activeQueueInfo != null) {
                        QueueServiceManager.getInstance().revokeQueue(activeQueueInfo);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 102: // 过号
                if (queueInfo != null) {
                    QueueInfo activeQueueInfo = QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId);
                    if (activeQueueInfo != null) {
                        QueueServiceManager.getInstance().skipQueue(activeQueueInfo);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 101: // 就餐
                if (queueInfo != null) {
                    QueueInfo activeQueueInfo = QueueDataService.getInstance().queryQueueInfo(queueInfo.orderViewId);
                    if (activeQueueInfo != null) {
                        QueueServiceManager.getInstance().repastQueue(activeQueueInfo);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 106: // 更新排队信息
                if (queueInfo != null) {
                    // Unlike the other cases, the client's QueueInfo is passed straight to
                    // updateQueueInfo without first looking up the stored record.
                    QueueDataService.getInstance().updateQueueInfo(queueInfo);
                    ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                }
                break;
        }
    }

    @Override
    public void onHandleDataAction(int clientId, int dataAction, Reply reply, OnDataListener onDataListener) {

    }

    public Set<String> getClientIps() {
        return clientIps;
    }

    /**
     * Replaces the reference; the caller's set is then shared with this instance, not copied.
     */
    public void setClientIps(Set<String> clientIps) {
        this.clientIps = clientIps;
    }
}
