/*
 * Runs one print job from building content to reporting its result. bindTo builds an instance with
 * the application context, a single-thread executor, a main-thread Handler, a default callback and
 * a reporter, and the add overloads collect printable content. print either shows a preview (debug
 * mode) or binds the printer service, and on connection the binder becomes an IPrinter that
 * asyncPrint drives on the executor thread. The printer answers through onFinish, and both result
 * paths release the printer, unbind, post the callback to the main thread and send the collected
 * ReportData to the reporter.
 */
package com.sankuai.zcm.posprinter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.pos.eventreport.IReporter;
import com.sankuai.zcm.posprinter.constant.PrinterStatusWrapper;
import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.eventreport.DefaultReporter;
import com.sankuai.zcm.posprinter.eventreport.ReportData;
import com.sankuai.zcm.posprinter.previewer.PreviewDialog;
import com.sankuai.zcm.posprinter.printer.IPrinter;
import com.sankuai.zcm.posprinter.printer.IPrinterCallback;
import com.sankuai.zcm.posprinter.printer.PrinterFactory;
import com.sankuai.zcm.posprinter.slip.AbstractSlip;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 打印服务
 */
public class PrintService implements IPrinterCallback {
    // 打印绑定服务
    private PrintServiceConnection mServiceConnection;
    // 打印机接口
    private IPrinter mPrinter;
    // 打印容器
    private List<IPrinterContent> mPrinterContents;
    // 打印回调
    private Callback mCallback;
    // 上下文
    private Context mContext;
    // 事件上报
    private IReporter mReporter;
    // 上报数据
    private ReportData mReportData = new ReportData();
    // 是否为调试模式
    private boolean mIsDebugMode = false;
    // 主线程
    private Handler mMainThreadHandler;
    // 线程池
    private Executor mExecutor;
    // 需要解绑
    private AtomicBoolean mNeedUnbind = new AtomicBoolean(false);
    // 每次打印任务结束都要设置为false
    private boolean mIsPrinterOpened = false;

    /**
     * Private, so instances come only from bindTo, which fills in every collaborator the print
     * path relies on.
     */
    private PrintService() {
    }

    /**
     * 绑定到PrintService, 总调用此方法来获取PrintService实例
     */
    public synchronized static PrintService bindTo(Context context) {
        // Same as bindTo(context, false): normal printing with the default reporter.
        return bindTo(context, false);
    }

    /**
     * 绑定到PrintService, 总调用此方法来获取PrintService实例
     *
     * @param isDebugMode 是否开启调试模式, true 是调试模式, false是正常打印
     */
    public synchronized static PrintService bindTo(Context context, boolean isDebugMode) {
        // Uses DefaultReporter when the caller gives no reporter of its own.
        return bindTo(context, new DefaultReporter(), isDebugMode);
    }

    /**
     * Custom reporter with debug mode off.
     */
    public synchronized static PrintService bindTo(Context context, IReporter reporter) {
        return bindTo(context, reporter, false);
    }

    /**
     * 绑定到PrintService, 总调用此方法来获取PrintService实例
     *
     * @param reporter    自定义打印上报逻辑
     * @param isDebugMode 是否开启调试模式, true 是调试模式, false是正常打印
     */
    public synchronized static PrintService bindTo(Context context, IReporter reporter, boolean isDebugMode) {
        // Rejected early because onPrintSuccess and onPrintException call mReporter.onEvent
        // without a null check.
        if (reporter == null) {
            throw new NullPointerException("IReporter is null!");
        }
        // LOG_ON is static, so the most recent bindTo call decides logging for every instance.
        LogUtil.LOG_ON = isDebugMode;
        final PrintService printService = new PrintService();
        // Only the application context is kept; it is used for binding, unbinding and building the
        // preview dialog.
        context = context.getApplicationContext();
        printService.mContext = context;
        // A single thread runs asyncPrint, so the blocking printer calls stay off the main thread
        // where onServiceConnected is delivered.
        printService.mExecutor = Executors.newSingleThreadExecutor();
        printService.mMainThreadHandler = new Handler(context.getMainLooper());
        // Default callback until callback() replaces it; callback(null) is allowed, since every
        // use checks for null.
        printService.mCallback = new DefaultPrintCallback(context);
        printService.mReporter = reporter;
        printService.mIsDebugMode = isDebugMode;
        // Start of the timeline that onPrintSuccess or onPrintException closes with setEndTime.
        printService.mReportData.setBeginTime(System.currentTimeMillis());
        return printService;
    }

    /**
     * 设置打印回调
     */
    public PrintService callback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * 添加打印内容
     */
    public PrintService add(IPrinterContent printerContent) {
        // The route step is recorded even when the content is null and nothing is added.
        mReportData.addRoute("添加打印内容");
        // The list is created lazily, so print can treat null and empty the same way.
        if (mPrinterContents == null) {
            mPrinterContents = new ArrayList<>();
        }
        if (printerContent != null) {
            mPrinterContents.add(printerContent);
        }
        return this;
    }

    /**
     * 添加打印内容列表
     */
    public PrintService add(List<IPrinterContent> printerContents) {
        mReportData.addRoute("添加打印内容列表");
        if (mPrinterContents == null) {
            mPrinterContents = new ArrayList<>();
        }
        if (printerContents != null) {
            mPrinterContents.addAll(printerContents);
        }
        return this;
    }

    /**
     * 添加小票
     */
    public PrintService add(AbstractSlip slip) {
        mReportData.addRoute("添加小票");
        if (mPrinterContents == null) {
            mPrinterContents = new ArrayList<>();
        }
        // slip must not be null, since it is dereferenced directly; a null list from it adds
        // nothing.
        List<IPrinterContent> contents = slip.toPrinterContentList();
        if (contents != null) {
            mPrinterContents.addAll(contents);
        }
        return this;
    }

    /**
     * 打印
     */
    synchronized public void print() {
        // With no content the callback gets code 107009 at once on the caller's thread, with no
        // reporter event. The callback and context are then dropped.
        if (mPrinterContents == null || mPrinterContents.isEmpty()) {
            if (mCallback != null) {
                mCallback.onPrintException(new PrinterException(107009,
                        "打印内容为空，无法打印"));
                mCallback = null;
                mContext = null;
            }
            return;
        }
        // Debug mode previews first; the dialog's buttons lead back to realPrint.
        if (!mIsDebugMode) {
            realPrint();
        } else {
            preview();
        }
    }

    /**
     * 强制打印, 不可预览
     */
    synchronized public void forcePrint() {
        // Same empty check as print, but it always goes straight to realPrint, even in debug mode.
        if (mPrinterContents == null || mPrinterContents.isEmpty()) {
            if (mCallback != null) {
                mCallback.onPrintException(new PrinterException(107009,
                        "打印内容为空，无法打印"));
                mCallback = null;
                mContext = null;
            }
            return;
        }
        realPrint();
    }

    /**
     * 真实打印
     */
    private void realPrint() {
        mReportData.addRoute("调用print方法");
        mReportData.addRoute(mContext.getClass().getName() + ": 绑定服务");
        if (mCallback != null) {
            // onPrePrint fires before binding, on the caller's thread.
            mCallback.onPrePrint();
        }
        Intent intent = PrinterFactory.getServiceIntent(mContext);
        // PrinterFactory gives no intent when no printer service fits; the job fails with code -1.
        if (intent == null) {
            mReportData.addRoute("Intent为空");
            onPrintException(-1);
            return;
        }
        mServiceConnection = new PrintServiceConnection();
        // Binding is asynchronous; printing starts only in
        // PrintServiceConnection.onServiceConnected.
        boolean isBind = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Set before the result is checked, so releaseResource attempts unbindService after a
        // failed bind as well; any exception from that unbind is caught there.
        mNeedUnbind.set(true);
        if (!isBind) {
            mReportData.addRoute("服务绑定失败");
            onPrintException(-1);
        } else {
            mReportData.addRoute("服务绑定成功");
        }
    }

    /**
     * 打印预览图片
     */
    synchronized public void preview() {
        mReportData.addRoute("调用preview方法");
        // The dialog renders the current content list; the result is decided in one of the three
        // listener methods.
        PreviewDialog previewDialog = new PreviewDialog(mContext.getApplicationContext(), mPrinterContents);
        previewDialog.setOnDialogButtonClickListener(new PreviewDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrintOriginalContent() {
                mReportData.addRoute("打印原始内容");
                realPrint();
            }

            @Override
            public void onPrintPreviewImage(List<Bitmap> bitmaps) {
                mReportData.addRoute("打印预览图");
                // A null or empty bitmap list keeps the original content and prints it unchanged.
                if (bitmaps != null && !bitmaps.isEmpty()) {
                    // Original images are recycled because the preview bitmaps replace them and
                    // they will not be printed.
                    if (mPrinterContents != null && !mPrinterContents.isEmpty()) {
                        // 回收原始的bitmap
                        for (IPrinterContent content : mPrinterContents) {
                            if (content instanceof PrinterImage) {
                                PrinterImage printerImage = (PrinterImage) content;
                                if (printerImage.image != null && !printerImage.image.isRecycled()) {
                                    printerImage.image.recycle();
                                }
                            }
                        }
                        mPrinterContents.clear();
                    }
                    List<IPrinterContent> list = new ArrayList<>();
                    for (Bitmap bitmap : bitmaps) {
                        // Each preview bitmap becomes its own image entry, so two preview pages
                        // print as two PrinterImage items.
                        PrinterImage printerImage = new PrinterImage(0, bitmap);
                        list.add(printerImage);
                    }
                    PrintService.this.add(list);
                }
                // Called in both branches, so printing goes on even when the preview produced no
                // bitmaps.
                realPrint();
            }

            @Override
            public void onDismiss() {
                // Closing the preview counts as success for the callback, with no reporter event,
                // and ends the job by dropping the callback and context.
                mReportData.addRoute("关闭预览");
                if (mCallback != null) {
                    mCallback.onPrintSuccess();
                    mCallback = null;
                    mContext = null;
                }
            }
        });
        previewDialog.show();
    }

    /**
     * 异步打印
     */
    private void asyncPrint() {
        // Holding the class lock makes print jobs from all instances in the process run one at a
        // time.
        try {
            synchronized (PrintService.class) {
                // Registered before printing starts so the printer's onFinish reaches this
                // instance; releaseResource unregisters it.
                mPrinter.registerCallback(this);
                // 获取打印机状态
                mReportData.addRoute("获取打印机状态");
                int status = mPrinter.getPrinterStatus();
                // Any nonzero status ends the job, and the status itself becomes the error code.
                if (status != 0) {
                    mReportData.addRoute("打印机状态异常");
                    onPrintException(status);
                    return;
                }
                // 开启打印机
                mReportData.addRoute("开启打印机");
                if (!mPrinter.open()) {
                    mReportData.addRoute("打印机开启失败");
                    onPrintException(107007);
                    return;
                }
                // Marks that releaseResource must call close; it is reset there.
                mIsPrinterOpened = true;
                mReportData.addRoute("遍历打印内容");
                mReportData.setAddContentTime(System.currentTimeMillis());
                int printLines = 0;
                // printLines counts content items, not paper lines; three items report 3.
                for (IPrinterContent content : mPrinterContents) {
                    printLines++;
                    // Checked on each item because onServiceDisconnected on the main thread can
                    // clear mPrinter while this loop runs.
                    if (mPrinter == null) {
                        mReportData.addRoute("打印服务为空");
                        onPrintException(-1);
                        return;
                    }
                    mPrinter.print(content);
                }
                mReportData.setPrintLines(printLines);
                mReportData.addRoute("开始打印");
                mReportData.setStartPrintTime(System.currentTimeMillis());
                // 启动打印机
                mPrinter.start();
            }
        } catch (RemoteException e) {
            mReportData.addRoute("打印服务调用异常");
            e.printStackTrace();
            onPrintException(107008, e);
        } catch (NullPointerException e) {
            mReportData.addRoute("打印空指针异常");
            e.printStackTrace();
            onPrintException(107008, e);
        } catch (Exception e) {
            mReportData.addRoute("打印时其他异常");
            e.printStackTrace();
            onPrintException(107008, e);
        }
    }

    @Override
    public void onFinish(int i) throws RemoteException {
        // A zero code means success; any other code goes to onPrintException unchanged.
        if (i == 0) {
            onPrintSuccess();
        } else {
            onPrintException(i);
        }
    }

    /**
     * 打印成功
     */
    private void onPrintSuccess() {
        mReportData.addRoute("打印成功");
        mReportData.setFinishPrintTime(System.currentTimeMillis());
        // Resources are released before the callback runs, so the callback never sees an open
        // printer.
        releaseResource();
        if (mCallback != null) {
            mMainThreadHandler.post(() -> {
                // Checked again inside the Runnable because the callback can be cleared between
                // posting and running.
                if (mCallback != null) {
                    mCallback.onPrintSuccess();
                    mCallback = null;
                }
            });
        }
        mReportData.setEndTime(System.currentTimeMillis());
        // Event type 1 marks success to the reporter.
        mReporter.onEvent(1, mReportData);
    }

    /**
     * 打印异常, 无异常信息打印
     */
    private void onPrintException(int code) {
        onPrintException(code, null);
    }

    /**
     * 打印异常
     */
    private void onPrintException(int code, Exception exception) {
        mReportData.addRoute("打印异常");
        mReportData.setFinishPrintTime(System.currentTimeMillis());
        releaseResource();
        // 友好的打印异常消息
        String simpleMessage = PrinterStatusWrapper.getCodeMessage(code);
        if (mCallback != null) {
            mMainThreadHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onPrintException(new PrinterException(code, simpleMessage));
                    mCallback = null;
                }
            });
        }
        mReportData.addRoute("释放图片资源");
        // 回收Bitmap
        for (IPrinterContent content : mPrinterContents) {
            if (content instanceof PrinterImage) {
                PrinterImage printerImage = (PrinterImage) content;
                if (printerImage.image != null && !printerImage.image.isRecycled()) {
                    printerImage.image.recycle();
                }
            }
        }
        // With an exception the report text is "<friendly message>|<exception message>"; without
        // one it is the friendly message alone.
        String tempMessage = exception != null ? simpleMessage + "|" + exception.getMessage() : simpleMessage;
        mReportData.setCode(code)
                .setMsg(tempMessage)
                .setEndTime(System.currentTimeMillis());
        // Event type 2 marks failure to the reporter.
        mReporter.onEvent(2, mReportData);
    }

    /**
     * 释放打印资源
     */
    private void releaseResource() {
        mReportData.addRoute("释放资源");
        if (mPrinter != null) {
            try {
                // If unregisterCallback or close throws, mPrinter is not cleared and the error is
                // only logged.
                mPrinter.unregisterCallback(this);
                if (mIsPrinterOpened) {
                    mReportData.addRoute("关闭打印机");
                    mPrinter.close();
                    mIsPrinterOpened = false;
                }
                mPrinter = null;
            } catch (RemoteException e) {
                mReportData.addRoute("打印机关闭异常");
                e.printStackTrace();
            }
        }
        // mNeedUnbind makes the unbind happen at most once per bind, even when success and failure
        // paths both reach here.
        if (mServiceConnection != null && mNeedUnbind.get()) {
            try {
                mReportData.addRoute("解绑服务");
                mContext.unbindService(mServiceConnection);
                // The context is dropped only after a successful unbind.
                mContext = null;
            } catch (Exception ex) {
                mReportData.addRoute("解绑服务异常");
                ex.printStackTrace();
            }
            mNeedUnbind.set(false);
        }
    }

    /**
     * 打印服务绑定连接
     */
    class PrintServiceConnection implements ServiceConnection {

        private PrintServiceConnection() {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mReportData.addRoute("打印服务已断开");
            // Clearing mPrinter lets the asyncPrint loop stop with code -1 instead of calling a
            // dead binder.
            mPrinter = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mReportData.addRoute("打印服务已连接");
            try {
                // Wraps the binder in an IPrinter; a RemoteException here fails the job with -1.
                mPrinter = PrinterFactory.create(service);
            } catch (RemoteException e) {
                e.printStackTrace();
                mReportData.addRoute("获取打印服务异常");
                onPrintException(-1);
                return;
            }
            if (mPrinter != null) {
                if (mExecutor != null) {
                    // Printing moves to the executor so the blocking service calls leave the main
                    // thread.
                    mExecutor.execute(() -> asyncPrint());
                }
            } else {
                mReportData.addRoute("打印服务为空");
                onPrintException(-1);
            }
        }
    }

    /**
     * 打印回调
     */
    public interface Callback {
        /**
         * Called by realPrint on the caller's thread before the service is bound.
         */
        void onPrePrint();

        /**
         * Posted to the main thread after a finished print; when the preview is closed it runs
         * directly instead.
         */
        void onPrintSuccess();

        /**
         * Posted to the main thread for service failures; the empty-content check calls it
         * directly.
         */
        void onPrintException(PrinterException e);
    }

}
