/*
 * A cloud-backed IQDataService that answers from data already cached in QCloudOrderStore. It is a
 * lazily created singleton using double-checked locking on a volatile field. The per-table wait
 * count and the next order to call both come from a scan of the store's wait-info list. The wait
 * count for a single order is read from that order's index field.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.model.IQueueOrderInfo;

import java.util.List;

public class QCloudDataService implements IQDataService {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile QCloudDataService instance;

    private QCloudDataService() {
    }

    public static QCloudDataService getInstance() {
        if (instance == null) {
            synchronized (QCloudDataService.class) {
                if (instance == null) {
                    instance = new QCloudDataService();
                }
            }
        }
        return instance;
    }

    @Override
    public int getWaitNum(int tableType) {
        List<QueueOrderListModel.TableWaitInfo> waitInfoList = QCloudOrderStore.getInstance().getWaitInfo();
        // The first entry with the matching tableType wins; an empty list or no match gives 0.
        if (!waitInfoList.isEmpty()) {
            for (QueueOrderListModel.TableWaitInfo info : waitInfoList) {
                if (info.tableType == tableType) {
                    return info.waitCount;
                }
            }
        }
        return 0;
    }

    @Override
    public int getWaitNum(Object queueData) {
        // Anything that is not a cloud order detail, a local record for example, yields 0 instead
        // of failing the cast.
        if (!(queueData instanceof QueueOrderDetailModel)) {
            return 0;
        }
        return ((QueueOrderDetailModel) queueData).index;
    }

    @Override
    public IQueueOrderInfo queryFirst(int tableType) {
        List<QueueOrderListModel.TableWaitInfo> waitInfoList = QCloudOrderStore.getInstance().getWaitInfo();
        if (!waitInfoList.isEmpty()) {
            for (QueueOrderListModel.TableWaitInfo info : waitInfoList) {
                if (info.tableType == tableType) {
                    // Returns the order queued to be called next for that table type, or null when
                    // the type has no entry.
                    return info.willBeCalledOrder;
                }
            }
        }
        return null;
    }

    @Override
    public List<? extends IQueueOrderInfo> getCallingQueueList() {
        // Hands back the store's list as returned by the store.
        return QCloudOrderStore.getInstance().getCallingQueueList();
    }

}
