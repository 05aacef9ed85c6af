/*
 * Applies queue actions and records connections for the lannet server. onHandleQueueAction
 * switches on the numeric action. For 100 to 103 it looks the order up by orderViewId in the
 * localservice QueueDataService and hands the found record to a QueueActionUtilsKt helper. For 106
 * it writes the received QueueInfo through the dataservice QueueDataService instead. After each
 * applied change it rebuilds queue data through the given OnDataListener and broadcasts it.
 * onConnect adds each connecting client's IP to a set that the getter and setter expose.
 */
package com.dianping.horai.utils.multilogin;

import android.util.Log;

import com.dianping.horai.dataservice.QueueDataService;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.localservice.utils.QueueActionUtilsKt;
import com.dianping.horai.utils.lannet.ServerLanNeter;
import com.dianping.horai.utils.lannet.business.OnDataListener;
import com.dianping.horai.utils.lannet.business.OnServerHandleActionListener;
import com.dianping.horai.utils.lannet.core.Reply;
import com.dianping.horai.utils.lannet.core.Util;

import java.util.HashSet;
import java.util.Set;

public class DefaultServerHandleActionListener implements OnServerHandleActionListener {
    private static DefaultServerHandleActionListener instance;
    /**
     * Holds one entry per distinct IP however often a client connects, and nothing in this class
     * removes entries.
     */
    private Set<String> clientIps = new HashSet<>();

    public static DefaultServerHandleActionListener getInstance() {
        if(instance == null){
            instance = new DefaultServerHandleActionListener();
        }
        return instance;
    }

    @Override
    public void onHandleQueueAction(QueueInfo qInfo, int action, Reply reply, OnDataListener onDataListener) {
        // Unknown action codes and a null qInfo fall through with no update and no broadcast.
        switch (action) {
            case 100: {
                if (qInfo != null) {
                    // Only orderViewId is read from the incoming object. If no stored record
                    // matches it, nothing changes and nothing is broadcast.
                    com.dianping.horai.base.model.QueueInfo info = com.dianping.horai.localservice.QueueDataService.getInstance().queryQueueInfo(qInfo.orderViewId);
                    if (info != null) {
                        // Raised on the stored record before callNumberUtil runs, so the record
                        // handed to it already carries the new count, e.g. 2 becomes 3.
                        info.callTimes += 1;
                        QueueActionUtilsKt.callNumberUtil(info);
                        // onDataListener is dereferenced here, so it must be non-null whenever a
                        // record is found. The broadcast is built only after the helper returns.
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            }
            case 101:
                if (qInfo != null) {
                    com.dianping.horai.base.model.QueueInfo info = com.dianping.horai.localservice.QueueDataService.getInstance().queryQueueInfo(qInfo.orderViewId);
                    if (info != null) {
                        QueueActionUtilsKt.repastUtil(info);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 102:
                if (qInfo != null) {
                    com.dianping.horai.base.model.QueueInfo info = com.dianping.horai.localservice.QueueDataService.getInstance().queryQueueInfo(qInfo.orderViewId);
                    if (info != null) {
                        QueueActionUtilsKt.skipNumberUtil(info);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 103:
                if (qInfo != null) {
                    com.dianping.horai.base.model.QueueInfo info = com.dianping.horai.localservice.QueueDataService.getInstance().queryQueueInfo(qInfo.orderViewId);
                    if (info != null) {
                        QueueActionUtilsKt.cancelNumberUtil(info);
                        ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                    }
                }
                break;
            case 106:
                if (qInfo != null) {
                    // Unlike the other cases, the client-sent QueueInfo is written as is, with no
                    // lookup, through the dataservice QueueDataService.
                    QueueDataService.getInstance().updateQueueInfo(qInfo);
                    ServerLanNeter.getInstance().broadcastQueueData(0, onDataListener.getAllQueueData());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandleDataAction(int key, int action, Reply reply, OnDataListener onDataListener) {

    }

    @Override
    public void onConnect(int key, int action, Reply reply, OnDataListener onDataListener) {
        // reply must be non-null, since its channel supplies the client address.
        String clientIp = Util.getClientIp(reply.getChannel());
        Log.d(">>>>>>", "onConnect: " + clientIp);
        clientIps.add(clientIp);
    }

    public Set<String> getClientIps() {
        // Returns the live set rather than a copy, so later connections show through to callers.
        return clientIps;
    }

    public void setClientIps(Set<String> clientIps) {
        // Replaces the set, so later onConnect calls add to the new one.
        this.clientIps = clientIps;
    }
}
