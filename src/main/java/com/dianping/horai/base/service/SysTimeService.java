/*
 * Estimates how far the local clock is from the server's and keeps the difference in the static
 * offSize, which getNowTime subtracts from System.currentTimeMillis. startSys works on an IO
 * thread. It times a configured number of requests to the system-time endpoint to get an average
 * one-way delay, then makes one more request to compute the offset, and assigns the result on the
 * main thread. Until that happens, offSize is 0 and getNowTime equals the local clock.
 */
package com.dianping.horai.base.service;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.config.ParametersConfigManager;
import com.dianping.horai.base.mapimodel.OQWSysTimeResponse;
import com.dianping.horai.base.utils.CommonUtilsKt;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SysTimeService {
    private static String TAG = "SysTimeService";
    private static SysTimeService instance;

    /**
     * Milliseconds by which the local clock is ahead of the server; a positive value makes
     * getNowTime earlier than local time.
     */
    public static long offSize = 0;

    public static SysTimeService getInstance() {
        if (instance == null) {
            instance = new SysTimeService();
        }
        return instance;
    }

    public static long getNowTime() {
        long time = System.currentTimeMillis();
        time = time - offSize;
        return time;
    }

    public void startSys() {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                int x = ParametersConfigManager.INSTANCE.getConfig().getSysTimeApiCount();
                long sumSpanTime = 0;
                int count = 0;
                for (int i = 0; i < x; i++) {
                    long onceSpanTime = sysOnce();
                    // Failed requests return 0 and are left out of the average, as are round trips
                    // under 2 ms, whose halved value is also 0.
                    if (onceSpanTime != 0) {
                        sumSpanTime += onceSpanTime;
                        count++;
                    }
                }
                sumSpanTime = sumSpanTime / count;
                long calculateSize = calculateOffSize(sumSpanTime);
                subscriber.onNext(calculateSize);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                               @Override
                               public void call(Long offset) {
                                   // If the final request fails, calculateOffSize returns 0, and
                                   // assigning it here replaces any earlier correction.
                                   offSize = offset;
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CommonUtilsKt.sendNovaCodeLog(SysTimeService.class, "", throwable);
                            }
                        });

    }

    private long sysOnce() {
        long requestStartTime = System.currentTimeMillis();
        String url = "http://mapi.dianping.com/mapi/queue/getsystime.oqw";
        MApiRequest request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWSysTimeResponse.DECODER);
        MApiResponse rsp = HoraiServiceManager.INSTANCE.getMMapiService().execSync(request);
        // A non-200 HTTP status, a server statusCode other than 2000, or an ArchiveException while
        // decoding all lead to a return of 0.
        if (rsp.statusCode() == 200) {
            try {
                DPObject dpObject = (DPObject) rsp.result();
                OQWSysTimeResponse oqwSysTimeResponse = dpObject.decodeToObject(OQWSysTimeResponse.DECODER);
                if (oqwSysTimeResponse.statusCode != 2000) {
                    return 0;
                }
                long responseTime = System.currentTimeMillis();
                long spanTime = responseTime - requestStartTime;
                // Half the round trip is taken as the one-way delay, assuming the latency is the
                // same in both directions. Example: a 240 ms round trip gives 120.
                return (spanTime / 2);
            } catch (ArchiveException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private long calculateOffSize(long averageSpanTime) {
        String url = "http://mapi.dianping.com/mapi/queue/getsystime.oqw";
        MApiRequest request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWSysTimeResponse.DECODER);
        MApiResponse rsp = HoraiServiceManager.INSTANCE.getMMapiService().execSync(request);
        if (rsp.statusCode() == 200) {
            try {
                DPObject dpObject = (DPObject) rsp.result();
                OQWSysTimeResponse oqwSysTimeResponse = dpObject.decodeToObject(OQWSysTimeResponse.DECODER);
                if (oqwSysTimeResponse.statusCode != 2000) {
                    return 0;
                }
                long responseTime = System.currentTimeMillis();
                // The server timestamp is treated as the moment the reply left the server, so the
                // average one-way delay is subtracted. Example: a local time of 1,000,500, a
                // server time of 1,000,000 and a delay of 100 give an offSize of 400.
                return (responseTime - oqwSysTimeResponse.sysTimestamp - averageSpanTime);

            } catch (ArchiveException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
