/*
 * Singleton that binds to the device service, found by the action "meituan_pos_device_service"
 * inside the package that the current IDeviceInfo names, and hands out typed hardware interfaces
 * such as printer, card readers and EMV built from the binders that service returns. Connection
 * state is kept in mServiceConnected and mServiceConnecting, which initialize, release and the
 * ServiceConnection callbacks write. Every getter requires mServiceConnected, so initialize must
 * run and the connection callback must arrive before any hardware is requested. A single-thread
 * scheduled executor runs the listener wait loops, a 3-second check that rebinds when binding
 * stalls, and delayed rebinds after a disconnect.
 */
package com.meituan.pos.holygrail.sdkwrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.pos.holygrail.sdk.IDeviceService;
import com.meituan.pos.holygrail.sdk.beeper.IBeeper;
import com.meituan.pos.holygrail.sdk.decoder.IDecoder;
import com.meituan.pos.holygrail.sdk.emv.IEMV;
import com.meituan.pos.holygrail.sdk.iccard.IICCardReader;
import com.meituan.pos.holygrail.sdk.led.ILED;
import com.meituan.pos.holygrail.sdk.magcard.IMagCardReader;
import com.meituan.pos.holygrail.sdk.pinpad.IPinPad;
import com.meituan.pos.holygrail.sdk.printer.IPrinter;
import com.meituan.pos.holygrail.sdk.rfcard.IRFCardReader;
import com.meituan.pos.holygrail.sdk.scanner.IScanner;
import com.meituan.pos.holygrail.sdk.serialport.ISerialPort;
import com.meituan.pos.holygrail.sdk.system.ISystemInfo;
import com.meituan.pos.holygrail.sdkwrapper.device.Landi_A8;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceManager {
    //Application context.
    private Context mContext;
    //DeviceService service binder.
    private IDeviceService mDeviceService;
    //DeviceService is bound.
    private volatile boolean mServiceConnected = false;
    //DeviceService is binding.
    private boolean mServiceConnecting = false;
    //Whether service is auto rebind
    private boolean mIsAutoRebind = true;
    //Singleton instance.
    private static volatile DeviceManager sInstance;
    //Tag for printing log.
    private final static String CLASS_TAG = "HolyGrail_" + DeviceManager.class.getSimpleName();
    //Device service action.
    private static final String SERVICE_ACTION = "meituan_pos_device_service";

    /**
     * Tasks run one after another on a single thread, so a queued task such as the 3-second check
     * waits until a running 5-second wait loop has finished.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Counts rebind attempts after a disconnect and is reset to 0 on every successful connect.
     * With a limit of 10, a chain of failed rebinds tries initialize 10 times: after attempt 10
     * the check 10 < 10 is false and no further retry is scheduled.
     */
    private int mBindRetryTimes = 0;
    private static final int MAX_BIND_RETRY_TIMES = 10;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * that concurrent first calls create only one instance.
     */
    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    private DeviceManager() {
    }

    /**
     * 初始化设备信息.
     *
     * @param context application context.
     */
    public void initialize(final Context context, final boolean autoRebind, final InitializeListener listener) {
        // With a null listener the method returns at once and binding is never started.
        if (listener == null) return;
        // Already bound: success is reported right away on the caller's thread.
        if (mServiceConnected) {
            listener.onSucceed(this);
            return;
        }
        // Another initialize is in progress, so instead of binding again this only waits for that
        // attempt to finish; the listener is then called on the executor thread.
        if (mServiceConnecting) {
            mExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    // Busy-polls the volatile flag without sleeping for up to 5000 ms, then
                    // reports SDK_BIND_ERROR.
                    while (System.currentTimeMillis() - start < 5000) {
                        if (mServiceConnected) {
                            listener.onSucceed(DeviceManager.this);
                            return;
                        }
                    }
                    listener.onFail(DeviceServiceError.SDK_BIND_ERROR);
                }
            }, 0, TimeUnit.MILLISECONDS);
            return;
        }

        // Starts binding; this only requests the bind, and the outcome arrives later through
        // mServiceConnection.
        try {
            initialize(context, autoRebind);
        } catch (DeviceServiceException e) {
            e.printStackTrace();
            // The exception carries its error code as a string; it is parsed back to an int, and
            // an empty code falls back to SDK_BIND_ERROR.
            listener.onFail(
                    TextUtils.isEmpty(e.getCode()) ? DeviceServiceError.SDK_BIND_ERROR : Integer.parseInt(e.getCode()));
            return;
        }

        // The bind request was accepted, so wait up to 5 s for onServiceConnected to set the flag,
        // as in the connecting case above.
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 5000) {
                    if (mServiceConnected) {
                        listener.onSucceed(DeviceManager.this);
                        return;
                    }
                }
                listener.onFail(DeviceServiceError.SDK_BIND_ERROR);
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 初始化设备信息.
     *
     * @param context application context.
     */
    public void initialize(final Context context) throws DeviceServiceException {
        // Uses automatic rebinding by default.
        initialize(context, true);
    }


    /**
     * 初始化设备信息.
     *
     * @param context application context.
     */
    public synchronized void initialize(Context context, boolean autoRebind) throws DeviceServiceException {
        // Recorded before the early return, so a call made while connected still changes how a
        // later disconnect is handled.
        mIsAutoRebind = autoRebind;
        // Repeated calls do not start a second bind while one is active or pending.
        if (mServiceConnected || mServiceConnecting) {
            Log.e(CLASS_TAG, "DeviceManager is Connected or Connecting.");
            return;
        }
        // Keeps the application context so the stored context is not tied to the lifetime of the
        // caller's activity.
        mContext = context.getApplicationContext();

        //If service is not installed in device, throw exception.
        if (!DeviceInfoFactory.getDeviceInfo().isSdkServiceInstall(mContext)) {
            throw new DeviceServiceException(DeviceServiceError.SDK_PACKAGE_NOT_FOUND);
        }
        // Set before bindService so that overlapping initialize calls take the early return above.
        mServiceConnecting = true;
        Log.i(CLASS_TAG, "DeviceManager try to bindService, context = " + context + ".");
        Intent service = new Intent(SERVICE_ACTION);
        service.setPackage(DeviceInfoFactory.getDeviceInfo().getServicePackageName());
        // BIND_AUTO_CREATE asks the system to create the service if it is not already running.
        boolean bindResult = mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.i(CLASS_TAG, "DeviceManager bind result: " + bindResult);
        if (!bindResult) {
            // Clearing the flag lets a later initialize call try again instead of returning early.
            mServiceConnecting = false;
            throw new DeviceServiceException(DeviceServiceError.SDK_BIND_ERROR);
        }

        // If still connecting after the timeout, unbind and try binding again.
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                Log.i(CLASS_TAG, "DeviceManager check bind result: " + mServiceConnected);
                if (mServiceConnecting) {
                    // mContext is null after release, in which case there is nothing to unbind.
                    if (mContext != null) {
                        try {
                            mContext.unbindService(mServiceConnection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mServiceConnecting = false;
                    try {
                        initialize(mContext, mIsAutoRebind);
                    } catch (DeviceServiceException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * 判断DeviceManager是否已经Initialized.
     */
    public boolean isInitialized() {
        // Returns false while a bind is still in progress; only a completed onServiceConnected
        // makes this true.
        return mServiceConnected;
    }

    /**
     * 销毁初始化信息.
     */
    public synchronized void release() {
        // unbindService throws if this connection is not currently bound; that exception is caught
        // and only printed.
        if (mContext != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null mContext also stops the disconnect handler from rebinding, because it checks
        // mContext before retrying.
        mContext = null;
        mServiceConnected = false;
        mDeviceService = null;
        Log.i(CLASS_TAG, "DeviceManager is released.");
    }

    /**
     * 仅在LANDI A8设备上销毁初始化信息.
     */
    public void releaseIfNeed() {
        // Only a device that the factory resolves to Landi_A8 releases here; on every other model
        // the binding is kept.
        if (DeviceInfoFactory.getDeviceInfo() instanceof Landi_A8) {
            this.release();
        }
    }

    /**
     * Get Printer instance.
     */
    public IPrinter getPrinter() throws DeviceServiceException {
        checkServiceBind();
        // The service returns a raw binder for each component, and Stub.asInterface wraps it in a
        // typed interface. Any exception is printed and rethrown with a printer-specific code; the
        // getters below follow the same pattern, each with its own error code.
        try {
            return IPrinter.Stub.asInterface(mDeviceService.getPrinter());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.Printer.PRINTER_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get Scanner instance.
     */
    public IScanner getScanner() throws DeviceServiceException {
        checkServiceBind();
        try {
            return IScanner.Stub.asInterface(mDeviceService.getScanner());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.Scanner.SCANNER_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get Decoder instance.
     */
    public IDecoder getDecoder() throws DeviceServiceException {
        checkServiceBind();
        try {
            return IDecoder.Stub.asInterface(mDeviceService.getDecoder());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.Decoder.DECODER_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get PinPad instance.
     */
    public IPinPad getPinPad(Bundle params) throws DeviceServiceException {
        checkServiceBind();
        try {
            // The caller's params Bundle is passed to the service unchanged; getRFCardReader,
            // getSerialPort and getLED below do the same.
            return IPinPad.Stub.asInterface(mDeviceService.getPinPad(params));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.Pinpad.PINPAD_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get MagCardReader instance.
     */
    public IMagCardReader getMagCardReader() throws DeviceServiceException {
        checkServiceBind();
        try {
            return IMagCardReader.Stub.asInterface(mDeviceService.getMagCardReader());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.MagCard.MAGCARD_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get ICCardReader instance.
     */
    public IICCardReader getICCardReader() throws DeviceServiceException {
        checkServiceBind();
        try {
            return IICCardReader.Stub.asInterface(mDeviceService.getICCardReader());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.ICCard.ICCARD_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get RFCardReader instance.
     */
    public IRFCardReader getRFCardReader(Bundle params) throws DeviceServiceException {
        checkServiceBind();
        try {
            // Failures here map to the RF card code instead of the generic SDK_NOT_BIND, which
            // only the connection check above produces.
            return IRFCardReader.Stub.asInterface(mDeviceService.getRFCardReader(params));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.RFCard.RFCARD_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get SerialPort instance.
     */
    public ISerialPort getSerialPort(Bundle params) throws DeviceServiceException {
        checkServiceBind();
        try {
            return ISerialPort.Stub.asInterface(mDeviceService.getSerialPort(params));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.SerialPort.SERIALPORT_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get LED instance.
     */
    public ILED getLED(Bundle params) throws DeviceServiceException {
        checkServiceBind();
        try {
            return ILED.Stub.asInterface(mDeviceService.getLED(params));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.LED.LED_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get Beeper instance.
     */
    public IBeeper getBeeper() throws DeviceServiceException {
        checkServiceBind();
        try {
            return IBeeper.Stub.asInterface(mDeviceService.getBeeper());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.Beeper.BEEPER_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get System instance.
     */
    public ISystemInfo getSystemInfo() throws DeviceServiceException {
        checkServiceBind();
        try {
            return ISystemInfo.Stub.asInterface(mDeviceService.getSystemInfo());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.System.SYSTEM_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Get EMV instance.
     */
    public IEMV getEMV() throws DeviceServiceException {
        checkServiceBind();
        try {
            // Like the other getters, this returns a new wrapper over whatever binder the service
            // returns at call time.
            return IEMV.Stub.asInterface(mDeviceService.getEMV());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceServiceException(DeviceServiceError.EMV.EMV_DEVICE_INSTANCE_ERROR);
        }
    }

    /**
     * Check bind result.
     */
    private void checkServiceBind() throws DeviceServiceException {
        // Checks only the flag; every public getter calls this first, so all of them fail with
        // SDK_NOT_BIND until onServiceConnected has run.
        if (!mServiceConnected) {
            throw new DeviceServiceException(DeviceServiceError.SDK_NOT_BIND);
        }
    }

    /**
     * Service connection used for listen service binder change.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // The service binder is stored first, so getters that pass the flag check below find
            // it already set.
            mDeviceService = IDeviceService.Stub.asInterface(service);
            mServiceConnected = true;
            // Clearing the connecting flag makes the pending 3-second check do nothing.
            mServiceConnecting = false;
            // A successful connection resets the retry budget for any later disconnect.
            mBindRetryTimes = 0;
            Log.i(CLASS_TAG, "DeviceManager onServiceConnected.");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // From here on, getters fail with SDK_NOT_BIND until a new connection arrives.
            mDeviceService = null;
            mServiceConnected = false;
            Log.i(CLASS_TAG, "DeviceManager onServiceDisconnected.");
            // Rebinds only if auto rebind is on and release has not cleared the context.
            if (mIsAutoRebind && mContext != null) {
                Log.i(CLASS_TAG, "DeviceManager try to reInitialize.");
                try {
                    // Incremented before the attempt, so the first rebind after a disconnect
                    // counts as 1.
                    mBindRetryTimes ++;
                    // The one-argument overload always sets mIsAutoRebind to true again.
                    initialize(mContext);
                } catch (DeviceServiceException e) {
                    e.printStackTrace();
                    Log.i(CLASS_TAG, "DeviceManager reInitialize failed: " + e.getMessage());
                    // Only a missing package or a failed service lookup leads to another attempt;
                    // any other code, such as SDK_BIND_ERROR when bindService returns false, ends
                    // the rebind chain.
                    if (((String.valueOf(DeviceServiceError.SDK_PACKAGE_NOT_FOUND))
                            .equals(e.getCode())
                            || String.valueOf(DeviceServiceError.RESOLVE_SERVICE_ERROR)
                            .equals(e.getCode())) && mBindRetryTimes < MAX_BIND_RETRY_TIMES) {
                        mExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // Rerunning the whole disconnect path clears state, increments the
                                // counter and tries initialize again after 2000 ms.
                                onServiceDisconnected(null);
                            }
                        }, 2000, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }
    };
}
