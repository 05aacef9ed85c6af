/*
 * Returns the queue data service for the current session. It gives the cloud-backed singleton when
 * the account manager reports a cloud login, and the local queue singleton otherwise.
 */
package com.dianping.horai.localservice.factory;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.localservice.IQDataService;
import com.dianping.horai.localservice.QCloudDataService;
import com.dianping.horai.localservice.QueueDataService;

public class QMixDataServiceFactory {


    public static IQDataService getDataService() {
        if (HoraiAccountManager.getInstance().isCloudLogin()) {
            return QCloudDataService.getInstance();
        }
        return QueueDataService.getInstance();

    }
}
