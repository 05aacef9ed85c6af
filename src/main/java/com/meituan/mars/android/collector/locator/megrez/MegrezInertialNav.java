/*
 * Runs inertial dead reckoning through MegrezManager, starting from an initial Location and its
 * bearing. While it is started, a Handler timer polls the manager every few seconds, converts each
 * fix to an Android Location with extras, and passes it to the registered listener. An error
 * listener and the fix's own exception flag stop inertial mode through the outer InertialLocator
 * when the code is 1. setInertInfoListener must be called before start, because the first timer
 * tick delivers a result straight away.
 */
package com.meituan.mars.android.collector.locator.megrez;

import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_ISSCREENON;
import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_MAGACCURACY;
import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_MAGVECTOR;
import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_PHONEPOSE;
import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_STEP_COUNT;
import static com.meituan.mars.android.collector.locator.inertialPack.Constant.LOC_KEY_TIME;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.mars.android.collector.locator.IInertialNav;
import com.meituan.mars.android.collector.locator.InertialLocator;
import com.meituan.mars.android.libmain.megrez.MegrezManager;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class MegrezInertialNav implements IInertialNav {
    /**
     * The delay in milliseconds between polls while started, so a fix is fetched about every 5 s.
     */
    private static final long TIME_INTERVAL_RETRIVE_LCOATION = 5000;
    public static final String TAG = "MegrezInertialNav ";
    private static final int HANDLER_TIMER = 1;
    private InertialLocator outerController;
    private InertInfoListener listener;
    /**
     * mStartTime and mBaseTime together give each result's time as the initial fix time plus the
     * time elapsed since start. For example, with a start time of 1,000,000 ms, a poll 12,000 ms
     * later reports 1,012,000.
     */
    private long mStartTime = 0;
    private long mBaseTime = 0;
    /**
     * Reset to 0 by start and copied into every result's extras.
     */
    private int mStepCount;
    /**
     * Guards start and stop against repeat calls, and decides whether the timer reschedules
     * itself.
     */
    private boolean isStarted = false;
    private PowerManager powerManager;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_TIMER) {
                if (isStarted) {
                    // The next tick is queued before retrieval, so the chain continues even when
                    // this poll returns early. stop ends it by clearing isStarted and removing
                    // queued messages.
                    sendEmptyMessageDelayed(HANDLER_TIMER, TIME_INTERVAL_RETRIVE_LCOATION);
                }
                retriveAndSendLocation();
            }
        }
    };

    public MegrezInertialNav(Context context, InertialLocator inertialController) {
        // Kept so that each result can report whether the screen is on.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.outerController = inertialController;
    }

    /**
     * Skips this tick on a null fix. On an exception it stops inertial mode only when the reason
     * is 1, and any other reason just drops this fix. Otherwise it builds a Location and hands it
     * to the listener.
     */
    public void retriveAndSendLocation() {
        LogUtils.d(TAG + "retriveAndSendLocation");
        InertialLocation location = MegrezManager.getCurrentLocation();
        if (location == null) {
            LogUtils.d(TAG + "retriveAndSendLocation GET null location");
            return;
        }
        if (location.isExceptionHappend()) {
            LogUtils.d(TAG + "detected exception happend,now stop");
            // reason 1 is an invalid timestamp
            if(location.getExceptionReason() == 1){
                outerController.stopInertial("InvalidTimestamp");
            }
            return;
        }
        Location resultLocation = buildResultLocation(location);
        LogUtils.d(TAG + "retriveAndSendLocation get location:" + location.getLatitude() + "," + location.getLongtitude());
        listener.onNewInertialMsgGot(resultLocation);
    }

    public Location buildResultLocation(InertialLocation location) {
        Location resultLocation = new Location("inert");
        resultLocation.setLatitude(location.getLatitude());
        resultLocation.setLongitude(location.getLongtitude());
        // Altitude is set only when the manager reports 0. Otherwise the Location keeps its
        // default, unset altitude.
        if (MegrezManager.getAltitude() == 0) {
            // placeholder altitude when none is known
            resultLocation.setAltitude(-1000.0);
        }
        LogUtils.d(TAG + "buildResultLocation:" + location.getLatitude() + "," + location.getLongtitude() + "alt:" + resultLocation.getAltitude());
        Bundle extras = new Bundle();
        // The extras are attached only if every put succeeds. On any Throwable, the Location is
        // still returned, but without extras.
        try {
            extras.putLong(LOC_KEY_TIME, mStartTime + SystemClock.elapsedRealtime() - mBaseTime);
            extras.putInt(LOC_KEY_STEP_COUNT, mStepCount);
            // The magnetic vector, the accuracy and the pose are fixed values here, not sensor
            // readings.
            extras.putFloatArray(LOC_KEY_MAGVECTOR, new float[]{0f, 0f, 0f});
            extras.putInt(LOC_KEY_MAGACCURACY, 0);
            extras.putBoolean(LOC_KEY_ISSCREENON, powerManager.isScreenOn());
            extras.putInt(LOC_KEY_PHONEPOSE, 100);
            resultLocation.setExtras(extras);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
        return resultLocation;
    }

    @Override
    public boolean start(Location initLocation) {
        // A repeat call returns false with no side effects.
        if (isStarted) {
            return false;
        }
        isStarted = true;
        LogUtils.d(TAG + "start");
        mStartTime = initLocation.getTime();
        mBaseTime = SystemClock.elapsedRealtime();
        mStepCount = 0;
        double heading = 0d;
        // A bearing in [0, 360) is mapped to (-180, 180]: 270 becomes -90, and 180 stays 180. A
        // missing bearing leaves the heading at 0.
        if (initLocation.hasBearing()) {
            heading = initLocation.getBearing();
            if (heading > 180) {
                heading = heading - 360;
            }
        } else {
            LogUtils.d(TAG + "error happen :heading has not set");
        }
        boolean result = MegrezManager.start(initLocation, heading, 1);
        // The error listener is registered whether or not the manager started. The timer is
        // started only on success.
        ErrorProvider.addListener(megrezErrorListener);
        if (!result) {
            LogUtils.d(TAG+"start failed exception,"+result);
        } else {
            handler.sendEmptyMessage(HANDLER_TIMER);
        }
        return result;
    }

    @Override
    public void stop(String reason) {
        // This is a no-op unless started. Clearing the flag first keeps a tick that is already
        // running from queuing another.
        if (!isStarted) {
            return;
        }
        isStarted = false;
        LogUtils.d(TAG + "stop\uff1a" + MegrezManager.stop(reason));
        handler.removeMessages(HANDLER_TIMER);
        ErrorProvider.removeListener(megrezErrorListener);
    }

    @Override
    public boolean isCoreSensorAvailable() {
        // This always returns true, so callers never fall back for missing sensors.
        return true;
    }

    @Override
    public void setInertInfoListener(InertInfoListener outListener) {
        // Must be set before start, since each delivered fix is passed to this listener.
        this.listener = outListener;
    }

    /**
     * Registered in start and removed in stop. Error code 1 triggers the same stop as exception
     * reason 1 in a polled fix.
     */
    private ErrorProvider.ErrorHappenListener megrezErrorListener = new ErrorProvider.ErrorHappenListener() {
        @Override
        public void onNewErrorHappended(int errCode) {
            //target error code is invalidate timestamp
            if (errCode == 1) {
                outerController.stopInertial("InvalidTimestamp");
            }
        }
    };

}
