/*
 * A singleton facade over the current IQDataService; it holds no service itself and asks
 * QMixDataServiceFactory on every getDataService call.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.localservice.factory.QMixDataServiceFactory;

public class QMixDataService {
    private static volatile QMixDataService instance;

    private QMixDataService() {
    }

    public static QMixDataService getInstance() {
        if (instance == null) {
            synchronized (QueueDataService.class) {
                if (instance == null) {
                    instance = new QMixDataService();
                }
            }
        }
        return instance;
    }

    public IQDataService getDataService() {
        return QMixDataServiceFactory.getDataService();
    }
}
