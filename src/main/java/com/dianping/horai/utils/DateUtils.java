/*
 * Provides today's queue statistics as an RxJava Observable, plus small date-formatting and
 * padding helpers. getTodayData either asks BusinessUtilKt for server data or, when offline,
 * builds a response locally through getTodayDataDao from BusinessUtilKt.getTableNum. The
 * meal-period type picks the print title. The work runs on the IO scheduler and results arrive on
 * the Android main thread. Each formatting method creates its own SimpleDateFormat per call, and
 * the methods share no state.
 */
package com.dianping.horai.utils;

import com.dianping.horai.dataservice.HoraiMapiException;
import com.dianping.horai.mapimodel.OQWStatisticalDataResponse;
import com.dianping.horai.mapimodel.OQWTableData;
import com.dianping.horai.mapimodel.StatisticalDataParam;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DateUtils {


    /**
     * Type codes read from StatisticalDataParam. getTodayDataDao treats any value other than 1 or
     * 2 the same as this whole-day value.
     */
    public static final int WHOLE_DAY_DATA = 0;

    public static final int NOONING_DATA = 1;

    public static final int DINNER_DATA = 2;

    /**
     * The network flag is fixed when the Observable is built and is not checked again at
     * subscription, so a resubscribe takes the same branch. Online, the error callback ends the
     * stream with a HoraiMapiException carrying the message, and the success callback emits one
     * response and then completes. Offline, one locally built response is emitted and the stream
     * completes.
     */
    public static Observable<OQWStatisticalDataResponse> getTodayData(final StatisticalDataParam param, final boolean isNetworkAvaliable) {

        return Observable
                .create(new Observable.OnSubscribe<OQWStatisticalDataResponse>() {
                    @Override
                    public void call(Subscriber<? super OQWStatisticalDataResponse> subscriber) {
                        if (isNetworkAvaliable) {
                            BusinessUtilKt.getQueueStatisticalData(param, new Function1<String, Unit>() {
                                @Override
                                public Unit invoke(String s) {
                                    subscriber.onError(new HoraiMapiException(s));
                                    return null;
                                }
                            }, new Function1<OQWStatisticalDataResponse, Unit>() {
                                @Override
                                public Unit invoke(OQWStatisticalDataResponse oqwStatisticalDataResponse) {
                                    subscriber.onNext(oqwStatisticalDataResponse);
                                    subscriber.onCompleted();
                                    return null;
                                }
                            });
                        } else {
                            subscriber.onNext(getTodayDataDao(param.getType()));
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Builds an offline response holding only a title and the table list. Type 1 gets the lunch
     * title, type 2 the dinner title, and every other value, such as 0 or 7, gets the whole-day
     * title.
     */
    private static OQWStatisticalDataResponse getTodayDataDao(int type) {
        OQWStatisticalDataResponse todayData = new OQWStatisticalDataResponse();
        switch (type) {
            case NOONING_DATA:
                todayData.printTitle = "午市排队数据";
                break;
            case DINNER_DATA:
                todayData.printTitle = "晚市排队数据";
                break;
            default:
                todayData.printTitle = "全天排队数据";
                break;
        }
        // Copies the table list for this type into the array field; an empty list gives an empty
        // array.
        todayData.tableDataList = BusinessUtilKt.getTableNum(type).toArray(new OQWTableData[0]);
        return todayData;
    }


    public static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(date);
        return dateString;
    }


    public static String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = formatter.format(date);
        return dateString;
    }






    /**
     * Returns a string of size spaces, for example 3 gives three spaces; zero or a negative size
     * skips the loop and gives an empty string.
     */
    public static String getBlankBySize(int size){
        StringBuilder resultStr = new StringBuilder();
        for(int i = 0; i < size; i++){
            resultStr.append(" ");
        }
        return resultStr.toString();
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale, so the same value
     * can print differently on devices set to different zones.
     */
    public static String dateFormatToString(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Uses Locale.CHINA instead of the default locale that the other formatters use, so the output
     * does not follow the device locale setting.
     */
    public static String calendarToYMD(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = new Date(calendar.getTimeInMillis());
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }
}
