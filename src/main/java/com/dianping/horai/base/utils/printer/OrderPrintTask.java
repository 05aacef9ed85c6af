/*
 * Builds a queue ticket as a list of printer entries, sends it to the connected printer and
 * reports each step to an IHoraiPrintCallback. print() first fills printTaskConfig with paper
 * width, bluetooth brand and printer type. Then getPrintInfoList() builds the entries on the Rx io
 * scheduler, and PrinterTaskUtils.print starts a job whose events are relayed to the callback.
 * When the app service supports template printing, entries come from a cached FreeMarker template
 * fed with a JSON client string; otherwise they come from the hand-built title, table-info and
 * bottom sections. Most helpers read printTaskConfig, so they hold only after print() has filled
 * it.
 */
package com.dianping.horai.base.utils.printer;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.manager.QRCodesManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.PrintClientInfo;
import com.dianping.horai.base.model.PrintClientInfoOld;
import com.dianping.horai.base.model.PrintInfo;
import com.dianping.horai.base.model.PrintQrcodeConfig;
import com.dianping.horai.base.model.PrintTemplateData;
import com.dianping.horai.base.model.PromotionInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TimePeriodInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.HoraiXmlDecodeUtils;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.printer.PrintBitmap;
import com.dianping.horai.base.printer.PrintBitmapCacheUtils;
import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.logreportswitcher.utils.Utils;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
import com.dianping.znct.holy.printer.core.model.EmptyLinePrintInfo;
import com.dianping.znct.holy.printer.core.model.ImagePrintInfo;
import com.dianping.znct.holy.printer.core.model.PrintResult;
import com.dianping.znct.holy.printer.core.model.PrintTaskConfig;
import com.dianping.znct.holy.printer.core.model.QrcodePrintInfo;
import com.dianping.znct.holy.printer.core.model.TextPrintInfo;
import com.dianping.znct.holy.printer.core.model.WrapTextPrintInfo;
import com.dianping.znct.holy.printer.core.utils.PrinterTextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import freemarker.template.Template;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.dianping.horai.base.utils.CommonUtilsKt.app;
import static com.dianping.horai.base.utils.CommonUtilsKt.currentTimeMillis;
import static com.dianping.horai.base.utils.CommonUtilsKt.numberFormat;
import static com.dianping.horai.base.utils.CommonUtilsKt.sendNovaCodeLog;
import static com.dianping.horai.base.utils.CommonUtilsKt.sendNovaCodeLogI;

/**
 * 排队小票打印的Task
 */
public class OrderPrintTask {

    /**
     * Source of the queue record, wait count and reprint flag; the callbacks and getClientStr read
     * printInfo.queueInfo through it directly.
     */
    PrintInfo printInfo;
    /**
     * Taken from printInfo.queueInfo once in the constructor; the section builders, getQueueNum
     * and getQrCodeUrl's generation step read this copy.
     */
    private QueueInfo queueInfo;
    private ShopConfigManager configManager = ShopConfigManager.getInstance();
    /**
     * Created empty in the constructor and filled by print(). getPeopleCountStr,
     * getTemplatePeopleCountStr and getPeopleCountAlign call printerType.equals, so they rely on
     * print() having set a non-empty printer type first.
     */
    private PrintTaskConfig printTaskConfig;
    /**
     * Assigned only inside the subscription after the entries are built, so it stays null when the
     * printer was not connected or building failed; onDestory checks for that.
     */
    private PrintTask printTask;

    IHoraiPrintCallback printCallback;


    /**
     * The activity serves only to register a lifecycle observer. That observer refers to this task
     * and, on ON_DESTROY, calls onDestory, so a job already handed to the printer layer is told
     * the screen is gone.
     */
    public OrderPrintTask(FragmentActivity context, PrintInfo printInfo, IHoraiPrintCallback printCallback) {
        this.printCallback = printCallback;
        this.printInfo = printInfo;
        queueInfo = printInfo.queueInfo;
        printTaskConfig = new PrintTaskConfig();

        final WeakReference<FragmentActivity> contextRef = new WeakReference<>(context);
        if (contextRef.get() != null) {
            FragmentActivity ctx = contextRef.get();
            ctx.getLifecycle().addObserver(new LifecycleObserver() {
                // May fire before print() was called or before the entries were built; onDestory
                // tolerates both.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void destroy() {
                    OrderPrintTask.this.onDestory();
                }
            });
        }
    }


    /**
     * Paper width and bluetooth brand are stored before the printer check, so they are set even
     * when the call ends early. With no printer type, the callback gets onPrintFail with code 1000
     * and no list is built. The "data0" and "data1" log markers bracket the asynchronous list
     * building. Errors while building are only sent to the code log, and no callback method is
     * called for them.
     */
    public void print() {
        printTaskConfig.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(app());
        printTaskConfig.bluetoothPrinterBrand = configManager.getChildPrinterType();

        printTaskConfig.printerType = PrinterManager.getConnectedPrinterType();
        if (TextUtils.isEmpty(printTaskConfig.printerType)) {
            if (printCallback != null) {
                printCallback.onPrintFail(currentTimeMillis(), new HoraiPrinterException(1000,"打印机未连接"));
            }
            return;
        }

        if (printCallback != null) {
            printCallback.onPrintLog(currentTimeMillis(), "data0");
        }

        final OrderPrintTask task = this;
        // getPrintInfoList applies observeOn(Schedulers.io()), so this subscriber, and with it the
        // PrinterTaskUtils.print call, runs on an io thread rather than the caller's thread.
        getPrintInfoList().subscribe(printInfos -> {
            if (task.printCallback != null) {
                task.printCallback.onPrintLog(currentTimeMillis(), "data1");
            }
            // Passes the order view id alongside the entries. Each job event below is relayed to
            // printCallback, checked for null every time because the callback may be absent.
            task.printTask = PrinterTaskUtils.print(app(), printInfos, task.queueInfo.orderViewId, new DPPosPrintCallback() {
                @Override
                public void onPrePrint(long time) {
                    if (task.printCallback != null) {
                        task.printCallback.onPrePrint(time);
                    }
                }

                // Logs a title holding the numeric error code and a body with the order id and
                // error message; the exception given to the callback carries the code plus the
                // error hint, not the message.
                @Override
                public void onPrintFailed(long time, PrintResult errorCode) {
                    String title = "打印失败 : " + errorCode.getErrorCode();
                    String orderId = task.printInfo.queueInfo.orderViewId;
                    String msg = errorCode.getErrorMessage();
                    sendNovaCodeLog(OrderPrintTask.class, title, "orderid:" + orderId + ",msg:" + msg);

                    if (task.printCallback != null) {
                        task.printCallback.onPrintFail(time, new HoraiPrinterException(errorCode.getErrorCode(), errorCode.getErrorHint()));
                    }
                }

                @Override
                public void onPrintSuccess(long time, PrintResult result) {
                    if (task.printCallback != null) {
                        task.printCallback.onPrintSuccess(time);
                    }
                }

                @Override
                public void onPrintFinished(long time, PrintResult result) {
                    if (task.printCallback != null) {
                        task.printCallback.onPrintFinished(time);
                    }
                }

                @Override
                public void onPrintLog(long time, String logContent) {
                    if (task.printCallback != null) {
                        task.printCallback.onPrintLog(time, logContent);
                    }
                }
            });
        }, e -> sendNovaCodeLog(OrderPrintTask.class, "OrderPrintTask Error", e));
    }

    /**
     * Called from ON_DESTROY; does nothing when no print job exists yet.
     */
    private void onDestory() {
        if (printTask != null) {
            printTask.onDestory();
        }
    }



    /**
     * Emits the paper width once and maps it to entries on the io scheduler. The template path
     * runs only when the app service supports template printing and PrintTemplateCache has a
     * template for that width. A no-parse template gets the flat JSON from getClientStr and an
     * empty template string; any other template gets the old JSON plus the shop's template
     * content.
     */
    private Observable<List<BasePrintInfo>> getPrintInfoList() {
        Observable observable = Observable.just(printTaskConfig.printPaperWidth);
        return observable.observeOn(Schedulers.io())
                .map(new Func1<Integer, List<BasePrintInfo>>() {
                    @Override
                    public List<BasePrintInfo> call(Integer paperWidth) {
                        Template parseBean = PrintTemplateCache.getTemplate(paperWidth);
                        if (AppContext.getInstance().getAppService().supportTemPrint() && parseBean != null) {

                            String clientStr;
                            String templateStr;
                            if (PrintTemplateCache.isTemplateNoparse(paperWidth)) {
                                clientStr = getClientStr();
                                templateStr = "";
                            } else {
                                clientStr = getClientStrOld();
                                templateStr = getTemplateContent();
                            }
                            List<BasePrintInfo> list = decodeTemplate(parseBean, new PrintTemplateData(templateStr, clientStr));
                            // A non-empty decode is used as is. An empty decode is logged with its
                            // client JSON, then falls through to the hand-built sections below
                            // instead of printing nothing.
                            if (list.size() != 0) {
                                // Reads the same field that was emitted as paperWidth, so on
                                // width-0 paper the template output ends with one extra empty
                                // line.
                                if (printTaskConfig.printPaperWidth == 0) {
                                    list.add(new EmptyLinePrintInfo(1));
                                }
                                return list;
                            } else {
                                sendNovaCodeLog(OrderPrintTask.class, "打印模板解析失败 : 2002", "clientStr : " + clientStr);
                            }

                        }
                        // Fallback order is title, then table info, which also carries the QR
                        // code, recommended dishes, promotions and tips, then the footer.
                        List<BasePrintInfo> printInfos = new ArrayList<>();
                        printInfos.addAll(printTitle());
                        printInfos.addAll(printTableInfo());
                        printInfos.addAll(printBottom());
                        return printInfos;
                    }
                });
    }

    /**
     * Null or empty XML from the app service yields an empty list, which getPrintInfoList treats
     * as a decode failure.
     */
    private List<BasePrintInfo> decodeTemplate(Template parseBean, PrintTemplateData templateData) {
        String xmlStr = AppContext.getInstance().getAppService().temPrintDecode(parseBean, templateData);
        if (TextUtils.isEmpty(xmlStr)) {
            return new ArrayList<>();
        }
        return HoraiXmlDecodeUtils.decode(xmlStr);
    }

    /**
     * Old-format JSON: table fields and printer config are nested objects, and the whole printInfo
     * is embedded rather than flattened. Paper width and brand are read again from their sources,
     * while printerType comes from printTaskConfig as set by print().
     */
    private String getClientStrOld() {
        PrintClientInfoOld.TableInfo newClientInfo = new PrintClientInfoOld.TableInfo();
        newClientInfo.queueNum = getQueueNum();
        newClientInfo.takeNumTime = getTakeNumTime();
        newClientInfo.peopleCountStr = getTemplatePeopleCountStr();
        newClientInfo.peopleCountPrefix = getPeopleCountPrefix();
        newClientInfo.peopleCountAlign = getAlignStr(getPeopleCountAlign());
        newClientInfo.qrCodeUrl = getQrCodeUrl();

        TimePeriodInfo timePeriodInfo = TableDataService.getInstance().getTimePeriodInfoByType(queueInfo.tableType);
        if (timePeriodInfo != null) {
            // For example, a period named "午市" with times "11:00" and "14:00" gives
            // "午市时间：11:00-14:00"; the field stays unset when the table type has no period.
            newClientInfo.periodTime = String.format("%s时间：%s-%s", timePeriodInfo.getName(), timePeriodInfo.getTimeBegin(), timePeriodInfo.getTimeEnd());
        }

        PrintClientInfoOld.PrinterConfig printerConfig = new PrintClientInfoOld.PrinterConfig();
        printerConfig.bluetoothPrinterBrand = configManager.getChildPrinterType();;
        printerConfig.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(app());
        printerConfig.printerType = printTaskConfig.printerType;
        printerConfig.deviceType = NewPrinterManager.getDeviceType();

        PrintClientInfoOld printClientInfo = new PrintClientInfoOld();
        printClientInfo.tableInfo = newClientInfo;
        printClientInfo.printerConfig = printerConfig;
        printClientInfo.printInfo = printInfo;
        printClientInfo.promotionMap.addAll(PromotionManager.getInstance().getValidPromotionInfos());
        printClientInfo.versionCode = Utils.getVersionCode(app());
        printClientInfo.printTime = getCurrentTime();
        printClientInfo.isNetwork = AppContext.isNetworkAvailable();

        return gson.toJson(printClientInfo);
    }

    /**
     * New-format JSON for no-parse templates. Besides table info and printer config, it flattens
     * the queue fields, wait count, reprint data and the QR, promotion and public-account
     * switches, so the template can read them directly instead of receiving separate template
     * content.
     */
    private String getClientStr() {
        PrintClientInfo.TableInfo clientInfo = new PrintClientInfo.TableInfo();
        clientInfo.queueNum = getQueueNum();
        clientInfo.takeNumTime = getTakeNumTime();
        clientInfo.peopleCountStr = getTemplatePeopleCountStr();
        clientInfo.peopleCountPrefix = getPeopleCountPrefix();
        clientInfo.peopleCountAlign = getAlignStr(getPeopleCountAlign());
        clientInfo.qrCodeUrl = getQrCodeUrl();

        TimePeriodInfo timePeriodInfo = TableDataService.getInstance().getTimePeriodInfoByType(queueInfo.tableType);
        if (timePeriodInfo != null) {
            clientInfo.periodTime = String.format("%s时间：%s-%s", timePeriodInfo.getName(), timePeriodInfo.getTimeBegin(), timePeriodInfo.getTimeEnd());
        }

        PrintClientInfo.PrinterConfig printerConfig = new PrintClientInfo.PrinterConfig();
        printerConfig.bluetoothPrinterBrand = configManager.getChildPrinterType();;
        printerConfig.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(app());
        printerConfig.printerType = printTaskConfig.printerType;
        printerConfig.deviceType = NewPrinterManager.getDeviceType();

        PrintClientInfo printClientInfo = new PrintClientInfo();
        printClientInfo.tableInfo = clientInfo;
        printClientInfo.printerConfig = printerConfig;
        printClientInfo.promotionMap.addAll(PromotionManager.getInstance().getValidPromotionInfos());
        printClientInfo.versionCode = Utils.getVersionCode(app());
        printClientInfo.printTime = getCurrentTime();

        printClientInfo.isSwitchOpen = configManager.getQrCodeSwitchDetail().isSwitchOpen;
        printClientInfo.isShowPromotion = configManager.getConfigDetail().isShowPromotion;
        printClientInfo.useWxPublic = configManager.getConfigDetail().useWxPublic;
        printClientInfo.tableTypeName = printInfo.queueInfo.tableTypeName;
        printClientInfo.flag = printInfo.queueInfo.flag;
        printClientInfo.num = printInfo.queueInfo.num;

        printClientInfo.peopleCount = printInfo.queueInfo.peopleCount;
        printClientInfo.orderRemark = printInfo.queueInfo.orderRemark;
        printClientInfo.waitNum = printInfo.waitNum;
        printClientInfo.rePrintCount = printInfo.queueInfo.rePrintCount;
        printClientInfo.rePrint = printInfo.rePrint;
        printClientInfo.isNetwork = AppContext.isNetworkAvailable();

        // Lists every cached print bitmap keyed by its md5 url with an empty value; only the keys
        // carry information.
        Map<String, String> imageMap = new HashMap<>();
        List<PrintBitmap> bitmaps = PrintBitmapCacheUtils.getAllPrintBitmap();
        for (PrintBitmap item : bitmaps) {
            imageMap.put(item.getMd5Url(), "");
        }
        printClientInfo.imageMap = imageMap;

        return gson.toJson(printClientInfo);
    }

    /**
     * Header: a fixed welcome line when isFreeLogin, otherwise the shop name, then each
     * recommendation label, then a dashed separator. Alignment 1 is the value getAlignStr renders
     * as "center".
     */
    private List<BasePrintInfo> printTitle() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            TextPrintInfo printInfo21 = new TextPrintInfo("欢迎光临", 41);
            printInfo21.setAlignment(1);
            printInfoList.add(printInfo21);
        } else {
            TextPrintInfo printInfo2 = new TextPrintInfo(configManager.getShopName(), 41);
            printInfo2.setAlignment(1).setMaxLineNumber(-1);
            printInfoList.add(printInfo2);
        }

        String[] labels = configManager.getShopRecommandInfo().shopRecommandLables;
        // A null or empty label array adds nothing, so the separator follows the name directly.
        if (labels != null && labels.length > 0) {
            for (String label : labels) {
                TextPrintInfo printInfo1 = new TextPrintInfo(label, 31);
                printInfo1.setAlignment(1).setMaxLineNumber(-1);
                printInfoList.add(printInfo1);
            }
        }
        WrapTextPrintInfo printInfo3 = new WrapTextPrintInfo(24, "-");
        printInfoList.add(printInfo3);
        return printInfoList;
    }

    /**
     * Returns an empty list when there are no recommended dishes, so no separators appear.
     * Otherwise the dishes are printed with alignment 0 between two dashed separators.
     */
    private List<BasePrintInfo> printRecommendDishes() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();

        String[] dishes = configManager.getShopRecommandInfo().shopRecommandDishes;
        if (dishes == null || dishes.length <= 0) { return printInfoList; }

        WrapTextPrintInfo printInfo3 = new WrapTextPrintInfo(24, "-");
        printInfoList.add(printInfo3);
        for(String dish : dishes) {
            TextPrintInfo printInfo1 = new TextPrintInfo(dish, 31);
            printInfo1.setAlignment(0).setMaxLineNumber(-1);
            printInfoList.add(printInfo1);
        }
        WrapTextPrintInfo printInfo2 = new WrapTextPrintInfo(24, "-");
        printInfoList.add(printInfo2);
        return printInfoList;
    }

    /**
     * Middle section: the bold queue number, an optional period line, the wait line, then
     * everything printQrcode adds.
     */
    private List<BasePrintInfo> printTableInfo() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();

        TextPrintInfo printInfo1 = new TextPrintInfo(getQueueNum(), 60);
        printInfo1.setBold(true).setAlignment(1);
        printInfoList.add(printInfo1);

        TimePeriodInfo timePeriodInfo = TableDataService.getInstance().getTimePeriodInfoByType(queueInfo.tableType);
        if (timePeriodInfo != null) {
            String periodTime = String.format("%s时间：%s-%s", timePeriodInfo.getName(), timePeriodInfo.getTimeBegin(), timePeriodInfo.getTimeEnd());
            if (!TextUtils.isEmpty(periodTime)) {
                TextPrintInfo printInfo12 = new TextPrintInfo(periodTime, 24);
                printInfo12.setAlignment(1);
                printInfoList.add(printInfo12);
            }
        }

        // With a party size, four pieces form the wait line: the count, "人就餐，前面还有", the wait count
        // and " 桌". The first three turn automatic paper feed off, so only the closing piece
        // feeds. All four use getPeopleCountAlign's alignment, and the count may carry the left
        // padding from getPeopleCountStr.
        if (queueInfo.peopleCount > 0) {
            String peopleCount = getPeopleCountStr();
            int align = getPeopleCountAlign();
            TextPrintInfo printInfo2 = new TextPrintInfo(peopleCount, 42);
            printInfo2.setAlignment(align).setBold(true).setAutoFeedPaper(false);
            printInfoList.add(printInfo2);

            TextPrintInfo printInfo4 = new TextPrintInfo("人就餐，前面还有", 24);
            printInfo4.setAlignment(align).setAutoFeedPaper(false);
            printInfoList.add(printInfo4);

            TextPrintInfo printInfo5 = new TextPrintInfo(printInfo.getWaitNum() + "", 42);
            printInfo5.setBold(true).setAlignment(align).setAutoFeedPaper(false);
            printInfoList.add(printInfo5);

            TextPrintInfo printInfo6 = new TextPrintInfo(" 桌", 24);
            printInfo6.setAlignment(align);
            printInfoList.add(printInfo6);

        } else {
            // Without a party size, no alignment is set, and centering comes only from the space
            // prefix built by getPeopleCountPrefix.
            TextPrintInfo printInfo3 = new TextPrintInfo(getPeopleCountPrefix() + "前面还有", 24);
            printInfo3.setAutoFeedPaper(false);
            printInfoList.add(printInfo3);

            TextPrintInfo printInfo5 = new TextPrintInfo(printInfo.getWaitNum() + "", 42);
            printInfo5.setBold(true).setAutoFeedPaper(false);
            printInfoList.add(printInfo5);

            TextPrintInfo printInfo6 = new TextPrintInfo(" 桌", 24);
            printInfoList.add(printInfo6);
        }

        printInfoList.addAll(printQrcode(printTaskConfig));
        return printInfoList;
    }

    /**
     * Free login returns an empty list before anything is added, so those tickets carry no QR
     * code, dishes, promotions or tips. isEmptyDishes is false only when useWxPublic differs from
     * USE_WECHAT_CODER and dishes exist; only then does the caption mention recommended dishes.
     */
    private List<BasePrintInfo> printQrcode(PrintTaskConfig task) {
        List<BasePrintInfo> printInfoList = new ArrayList<>();

        String[] lables = configManager.getShopRecommandInfo().shopRecommandDishes;
        boolean isEmptyDishes = !(configManager.getConfigDetail().useWxPublic != CommonConstants.Companion.getUSE_WECHAT_CODER() && lables != null && lables.length > 0);
        String qrcodeCaption = isEmptyDishes ? "微信扫码，查看排队进度": "微信扫码，查看排队进度、推荐菜";

        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            sendNovaCodeLogI(OrderPrintTask.class, "printQrcode", "isFreeLogin");
            return printInfoList;
        }

        String qrCodeUrl = getQrCodeUrl();
        int qrcodeFontSize = 24;
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            // Width-0 paper or bluetooth brand 2 gets a native 220×220 QR entry with a separate
            // caption. Other printers get a rendered bitmap with its hints drawn in, and the
            // promotion heading then uses size 32 instead of 24.
            if (task.printPaperWidth == 0 || task.bluetoothPrinterBrand == 2) {
                QrcodePrintInfo printInfo1 = new QrcodePrintInfo(qrCodeUrl);
                printInfo1.setSize(220, 220).setSunmiErrorlevel(0).setSunmiModulesize(5);
                printInfoList.add(printInfo1);

                TextPrintInfo printInfo2 = new TextPrintInfo(qrcodeCaption, 24);
                printInfo2.setAlignment(1);
                printInfoList.add(printInfo2);
            } else {
                qrcodeFontSize = 32;
                ImagePrintInfo printInfo4 = new ImagePrintInfo(getQrcodeImage(false));
                printInfoList.add(printInfo4);
            }
        } else {
            // An empty QR url is logged, but dishes, promotions and tips are still added below.
            sendNovaCodeLogI(OrderPrintTask.class, "printQrcode", "getQrCodeUrl = null 2");
        }

        printInfoList.addAll(printRecommendDishes());

        List<PromotionInfo> promotionInfos = PromotionManager.getInstance().getValidPromotionInfos();
        if (!promotionInfos.isEmpty()) {
            // The config value 0 means every promotion is printed in full.
            boolean isShowPromotion = configManager.getConfigDetail().isShowPromotion == 0;
            TextPrintInfo printInfo7 = new TextPrintInfo("优惠：", qrcodeFontSize);
            printInfo7.setBold(true);
            printInfoList.add(printInfo7);

            boolean isHasShowInfo = false;
            for (PromotionInfo info : promotionInfos) {
                // Every promotion prints in full when isShowPromotion is set or useWxPublic is
                // USE_WECHAT_CODER. Otherwise the first prints in full, the second is cut to
                // "赠送..." and followed by a bold scan-for-more line, and the loop breaks. For
                // example, three promotions in that mode give one full line, one cut line, and the
                // third is dropped.
                if (isShowPromotion || (configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_WECHAT_CODER())) {
                    TextPrintInfo printInfo3 = new TextPrintInfo("等位超过" + info.condition + "分钟，" + info.content, 24);
                    printInfo3.setMaxLineNumber(-1);
                    printInfoList.add(printInfo3);
                } else {
                    if (!isHasShowInfo) {
                        TextPrintInfo printInfo3 = new TextPrintInfo("等位超过" + info.condition + "分钟，" + info.content, 24);
                        printInfo3.setMaxLineNumber(-1);
                        printInfoList.add(printInfo3);
                        isHasShowInfo = true;
                    } else {
                        // The two branches differ only in automatic paper feed being off for
                        // widths other than 0.
                        if (task.printPaperWidth == 0) {
                            TextPrintInfo printInfo11 = new TextPrintInfo("等位超过" + info.condition + "分钟，赠送...", 24);
                            printInfo11.setMaxLineNumber(-1);
                            printInfoList.add(printInfo11);
                        } else {
                            TextPrintInfo printInfo11 = new TextPrintInfo("等位超过" + info.condition + "分钟，赠送...", 24);
                            printInfo11.setMaxLineNumber(-1).setAutoFeedPaper(false);
                            printInfoList.add(printInfo11);
                        }
                        TextPrintInfo printInfo12 = new TextPrintInfo("「扫码查看更多优惠信息」", 24);
                        printInfo12.setBold(true).setMaxLineNumber(-1);
                        printInfoList.add(printInfo12);
                        break;
                    }
                }
            }

            // The scan-for-notice line appears only for USE_OUR_CODER and only when at least one
            // valid promotion exists.
            if (configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_OUR_CODER()) {
                TextPrintInfo printInfo5 = new TextPrintInfo("微信扫一扫，等位优惠通知到手机");
                printInfoList.add(printInfo5);
            }
        }

        // Tips print only when tipsOpen is 1 and the content is non-empty, followed by a dashed
        // separator.
        if (configManager.getInfoDetail().tipsOpen == 1 && !TextUtils.isEmpty(configManager.getInfoDetail().tipsContent)) {
            TextPrintInfo printInfo4 = new TextPrintInfo(configManager.getInfoDetail().tipsContent, 24);
            printInfo4.setMaxLineNumber(-1);
            printInfoList.add(printInfo4);

            WrapTextPrintInfo printInfo3 = new WrapTextPrintInfo(24, "-");
            printInfoList.add(printInfo3);
        }
        return printInfoList;
    }

    /**
     * Footer: take-number time, optional remark, separator, attribution line, the cached image
     * requested at 260 when available, and a final empty line.
     */
    private List<BasePrintInfo> printBottom() {
        List<BasePrintInfo> printInfoList = new ArrayList<>();
        TextPrintInfo printInfo1 = new TextPrintInfo("取号时间：" + getTakeNumTime(), 24);
        printInfoList.add(printInfo1);

        if(!TextUtils.isEmpty(queueInfo.orderRemark)) {
            TextPrintInfo printInfo3 = new TextPrintInfo("备注信息：" + queueInfo.orderRemark, 24);
            printInfo3.setMaxLineNumber(-1);
            printInfoList.add(printInfo3);
        }

        WrapTextPrintInfo printInfo2 = new WrapTextPrintInfo(24, "-");
        printInfoList.add(printInfo2);

        TextPrintInfo printInfo2_1 = new TextPrintInfo("排队系统由星河排队提供", 24);
        printInfo2_1.setAlignment(1).setMaxLineNumber(-1);
        printInfoList.add(printInfo2_1);

        PrintBitmap printBitmap = PrintBitmapCacheUtils.getPrintBitmap("https://img.example/travelcube/7348757ee2bdbc46796b86f0f23513bc62524.jpg", 260, 0);
        // The cache may return nothing or a holder without a bitmap; the image is then skipped and
        // the empty line still closes the ticket.
        if (printBitmap != null && printBitmap.getBitmap() != null) {
            ImagePrintInfo printInfo3 = new ImagePrintInfo(printBitmap.getBitmap());
            printInfoList.add(printInfo3);
        }
        EmptyLinePrintInfo printInfo4 = new EmptyLinePrintInfo();
        printInfoList.add(printInfo4);

        return printInfoList;
    }

    // 用于让“前面还有 N 桌”居中的前导空格
    private String getPeopleCountPrefix() {
        // Every character, digits included, is counted as two columns. For example, wait 3 gives
        // "前面还有3 桌", 7 characters or 14 columns; on a 32-column line, (32 − 14) / 2 = 9 spaces. A
        // negative result leaves the loop empty and returns "".
        String str = "前面还有" + printInfo.getWaitNum() + " 桌";
        int emptyCount = (PrinterManager.getLineMaxTextCount(printTaskConfig.printerType, 24, printTaskConfig) - str.length() * 2) / 2;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < emptyCount; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }


    /**
     * For printer type "4", the count is padded on the left. The full wait sentence's byte length
     * is taken from the line width at size 24, halved, reduced by 3 and floored at 0. For example,
     * 48 columns and a 30-byte sentence give 18, then 9, then 6 spaces before the count. Other
     * types get the bare count.
     */
    private String getPeopleCountStr() {
        String result = "";
        if (printTaskConfig.printerType.equals("4")) {
            String peopleWaitNumStr = queueInfo.peopleCount + "人就餐，前面还有" + printInfo.getWaitNum() + " 桌";
            int count = PrinterManager.getLineMaxTextCount(printTaskConfig.printerType, 24, printTaskConfig) - PrinterTextUtils.getTextByteLength(peopleWaitNumStr);
            int emptyWidth = Math.max(0, count / 2 - 3);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < emptyWidth; i++) {
                sb.append(" ");
            }
            result = sb.toString() + queueInfo.peopleCount;
        } else {
            result = queueInfo.peopleCount + "";
        }
        return result;
    }

    /**
     * Template variant: measures the shorter "人·前面有" sentence at size 31 and halves without the −3
     * or a floor. Java division truncates toward zero, so a count of −3 gives −1 and the loop adds
     * no spaces.
     */
    private String getTemplatePeopleCountStr() {
        String result = "";
        if (printTaskConfig.printerType.equals("4")) {
            String peopleWaitNumStr = queueInfo.peopleCount + "人·前面有" + printInfo.getWaitNum() + " 桌";
            int count = PrinterManager.getLineMaxTextCount("4", 31, printTaskConfig) - PrinterTextUtils.getTextByteLength(peopleWaitNumStr);
            int emptyWidth = count / 2;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < emptyWidth; i++) {
                sb.append(" ");
            }
            result = sb.toString() + queueInfo.peopleCount;
        } else {
            result = queueInfo.peopleCount + "";
        }
        return result;
    }

    /**
     * Table type name, a space, the flag, then numberFormat applied to the queue number.
     */
    private String getQueueNum() {
        return queueInfo.getTableTypeName() + " " + queueInfo.getFlag() + numberFormat(queueInfo.getNum());
    }

    /**
     * Formats the queue's add time; getCurrentTime below uses the same pattern for the moment of
     * printing.
     */
    private String getTakeNumTime() {
        return transferLongToDate("yyyy-MM-dd HH:mm:ss", queueInfo.getAddTime());
    }

    private String getCurrentTime() {
        return transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime());
    }

    /**
     * Returns 0 for printer type "4", matching the left padding getPeopleCountStr adds, and 1 for
     * every other type; getAlignStr turns these into "left" and "center".
     */
    private int getPeopleCountAlign() {
         if (printTaskConfig.printerType.equals("4")) {
             return 0;
         } else {
             return 1;
         }
    }

    /**
     * Any value outside 0 to 2 falls back to "left", the same as 0.
     */
    private String getAlignStr(int alignType) {
        switch (alignType) {
            case 0:
                return "left";
            case 1:
                return "center";
            case 2:
                return "right";
        }

        return "left";
    }

    /**
     * Shop template content, sent as the template string on the old path and parsed into
     * PrintQrcodeConfig for template QR bitmaps.
     */
    private String getTemplateContent() {
        return configManager.getTemplatePrint().content;
    }

    /**
     * Returns null when there is no QR url. Template mode draws the QR at 180 for width 0 and 220
     * otherwise before applying the template's QR config. Non-template mode always uses 180 with
     * top and bottom hints chosen by isEmptyDishes. The flag passed to generatePrintBitmap checks
     * only whether dishes exist, whatever the public-account setting.
     */
    private Bitmap getQrcodeImage(boolean isTemplate) {
        String qrCodeUrl = getQrCodeUrl();
        if (TextUtils.isEmpty(qrCodeUrl)) {
            return null;
        }

        Bitmap qrcodeBitmap = null;
        String[] lables = configManager.getShopRecommandInfo().shopRecommandDishes;
        boolean isEmptyDishes = !(configManager.getConfigDetail().useWxPublic != CommonConstants.Companion.getUSE_WECHAT_CODER() && lables != null && lables.length > 0);
        String topHint = isEmptyDishes ? "微信扫一扫" : "扫一扫，查看";
        String bottomHint = isEmptyDishes ? "查看排队进度" : "排队进度、推荐菜";

        if (isTemplate) {
            PrintQrcodeConfig qrcodeConfig = new PrintQrcodeConfig(getTemplateContent());

            if (printTaskConfig.printPaperWidth == 0) {
                Bitmap qrcode = PrintUtils.createQRImage(qrCodeUrl, 180, 180, 0);
                qrcodeBitmap = PrintUtils.generateTemplatePrintBitmap(qrcode, printTaskConfig.printPaperWidth, qrcodeConfig);
            } else {
                Bitmap qrcode = PrintUtils.createQRImage(qrCodeUrl, 220, 220, 0);
                qrcodeBitmap = PrintUtils.generateTemplatePrintBitmap(qrcode, printTaskConfig.printPaperWidth, qrcodeConfig);
            }
        } else {
            Bitmap qrcode = PrintUtils.createQRImage(qrCodeUrl, 180, 180, 0);
            qrcodeBitmap = PrintUtils.generatePrintBitmap(qrcode, lables != null && lables.length > 0, topHint, bottomHint);
        }

        return qrcodeBitmap;
    }

    /**
     * The queue's own url comes first. If the QR switch is open and that url is empty, the result
     * stays empty for USE_WECHAT_CODER and is generated from the queue info otherwise. With the
     * switch closed, the queue's url is returned unchanged, and any exception from logging that
     * state is swallowed.
     */
    private String getQrCodeUrl() {
        String qrCodeUrl = "";

        if (printInfo.getQueueInfo() != null) {
            qrCodeUrl = printInfo.getQueueInfo().qrCodeUrl;
        }

        // 未配置开关时视为开启
        boolean isSwitchOpen = configManager.getQrCodeSwitchDetail() == null ||  configManager.getQrCodeSwitchDetail().isSwitchOpen != 0;
        if (isSwitchOpen) {
            if (TextUtils.isEmpty(qrCodeUrl)) {
                if (configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_WECHAT_CODER()) {
                    qrCodeUrl = "";
                } else {
                    qrCodeUrl = QRCodesManager.Companion.getInstance().generateQrCodeUrl(queueInfo);
                }
            }
        } else {
            try {
                sendNovaCodeLogI(OrderPrintTask.class, "printQrcode", "isSwitchOpen == 0");
            } catch (Throwable e) { }
        }

        return qrCodeUrl;
    }

    /**
     * A new SimpleDateFormat per call means no formatter instance is shared with other threads; it
     * uses the default locale and time zone.
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Shared by both JSON builders; HTML escaping is off, so characters such as <, > and = in
     * names or remarks stay literal in the JSON handed to the template engine.
     */
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

}
