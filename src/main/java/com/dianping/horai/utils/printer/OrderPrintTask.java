/*
 * Builds a printed queue ticket for one queue entry and sends it to whichever printer is
 * connected. print() first fills printTaskConfig with paper width, Bluetooth brand and printer
 * type, and stops with a failure callback if no printer type is found. getPrintInfoList() then
 * builds the list of print items on a new thread. It renders the cached template for the paper
 * width with JSON client data when templates are supported, and otherwise uses a fixed layout of
 * title, queue number with QR code and promotions, and footer. The list goes to
 * PrinterTaskUtils.print, and each of its callbacks is forwarded to the optional
 * IHoraiPrintCallback. The returned PrintTask is kept so the owning activity's ON_DESTROY can stop
 * it.
 */
package com.dianping.horai.utils.printer;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.QRCodesManager;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.model.PrintClientInfo;
import com.dianping.horai.model.PrintClientInfoOld;
import com.dianping.horai.model.PrintInfo;
import com.dianping.horai.base.model.PrintQrcodeConfig;
import com.dianping.horai.model.PrintTemplateData;
import com.dianping.horai.model.PromotionInfo;
import com.dianping.horai.model.QueueInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.printer.HoraiXmlDecodeUtils;
import com.dianping.horai.printer.IHoraiPrintCallback;
import com.dianping.horai.printer.PrintBitmap;
import com.dianping.horai.printer.PrintBitmapCacheUtils;
import com.dianping.horai.base.printer.PrintUtils;
import com.dianping.horai.utils.BusinessUtilKt;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.logreportswitcher.utils.Utils;
import com.dianping.znct.holy.printer.core.DishMerchantPrinterManager;
import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrintTask;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.dianping.znct.holy.printer.core.listener.DPPosPrintCallback;
import com.dianping.znct.holy.printer.core.model.BasePrintInfo;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderPrintTask {

    /**
     * Holds the activity's application context, so the task keeps no reference to the activity
     * itself.
     */
    private Context context;
    /**
     * Refers to the same object as printInfo.queueInfo at construction time.
     */
    private QueueInfo queueInfo;
    private PrintInfo printInfo;
    /**
     * Filled in by print(). The helper methods read printerType and printPaperWidth from it, so
     * they assume print() has already run and found a printer; a null printerType would throw in
     * the equals("4") checks.
     */
    private PrintTaskConfig printTaskConfig;
    private ShopConfigManager configManager;
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private IHoraiPrintCallback printCallback;
    /**
     * Stays null until the data list has been built and the print job started.
     */
    private PrintTask printTask;

    public OrderPrintTask(FragmentActivity activity, PrintInfo printInfo, IHoraiPrintCallback printCallback) {
        this.configManager = ShopConfigManager.getInstance();
        this.context = activity.getApplicationContext();
        this.printCallback = printCallback;
        this.printInfo = printInfo;
        this.queueInfo = printInfo.queueInfo;
        printTaskConfig = new PrintTaskConfig();

        // Ties the task to the activity's lifecycle, so destroying the activity also stops any
        // print job that was started.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                onDestory();
            }
        });
    }

    public void print() {
        // The three config values are read fresh on every print() call. printerType is the value
        // checked for a connected printer.
        printTaskConfig.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app());
        printTaskConfig.bluetoothPrinterBrand = configManager.getChildPrinterType();
        printTaskConfig.printerType = PrinterManager.getConnectedPrinterType();

        // With no connected printer, nothing is built and the callback gets a failure with code
        // 1000.
        if (printTaskConfig.printerType == null) {
            if (printCallback != null) {
                printCallback.onPrintFail(System.currentTimeMillis(),
                        new HoraiPrinterException(1000, "打印机未连接"));
            }
            return;
        }
        if (printCallback != null) {
            // The "data0" and "data1" markers let the log show whether the data stage was reached
            // and finished.
            printCallback.onPrintLog(System.currentTimeMillis(), "data0");
        }
        // The emission starts on the calling thread, but observeOn moves the map step and both
        // subscriber actions to a new thread. Every callback below is therefore invoked off the
        // caller's thread.
        getPrintInfoList().subscribe(new Action1<List<BasePrintInfo>>() {
            @Override
            public void call(List<BasePrintInfo> printInfos) {
                if (printCallback != null) {
                    printCallback.onPrintLog(System.currentTimeMillis(), "data1");
                }
                Log.e("temPrintDecode", "2");
                // Stored on the outer instance so onDestory() can reach the running job.
                OrderPrintTask.this.printTask = PrinterTaskUtils.print(context, printInfos, queueInfo.orderViewId, new DPPosPrintCallback() {
                    @Override
                    public void onPrePrint(long l) {
                        if (printCallback != null) {
                            printCallback.onPrePrint(l);
                        }
                    }

                    @Override
                    public void onPrintFailed(long l, PrintResult printResult) {
                        // Logs the error code with the library's error message, while the callback
                        // receives the code with the error hint instead.
                        String title = "打印失败 : " + printResult.getErrorCode();
                        CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, title, "orderid:" + printInfo.queueInfo.orderViewId + ",msg:" + printResult.getErrorMessage());
                        if (printCallback != null) {
                            printCallback.onPrintFail(l, new HoraiPrinterException(printResult.getErrorCode(), printResult.getErrorHint()));
                        }
                    }

                    @Override
                    public void onPrintSuccess(long l, PrintResult printResult) {

                        if (printCallback != null) {
                            printCallback.onPrintSuccess(l);
                        }
                    }

                    @Override
                    public void onPrintFinished(long l, PrintResult printResult) {
                        if (printCallback != null) {
                            printCallback.onPrintFinished(l);
                        }
                    }

                    @Override
                    public void onPrintLog(long l, String s) {
                        if (printCallback != null) {
                            printCallback.onPrintLog(l, s);
                        }

                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Reached when building the data fails with an exception. String.valueOf turns a
                // null message into the text "null" rather than passing null on.
                CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, "打印数据生成失败", "orderid:" + printInfo.queueInfo.orderViewId + ",msg:" + throwable);
                if (printCallback != null) {
                    printCallback.onPrintFail(System.currentTimeMillis(),
                            new HoraiPrinterException(2002, String.valueOf(throwable.getMessage())));
                }
            }
        });

    }

    /**
     * Does nothing if print() never got as far as starting a job.
     */
    private void onDestory() {
        if (printTask != null) {
            printTask.onDestory();
        }
    }

    /**
     * Emits the paper width once and maps it to the final item list on a new thread. A template
     * result is used only if it yields at least one item; otherwise the fixed layout is built.
     */
    private Observable<List<BasePrintInfo>> getPrintInfoList() {

        return Observable.just(printTaskConfig.printPaperWidth)
                .observeOn(Schedulers.newThread())
                .map(new Func1<Integer, List<BasePrintInfo>>() {

                    @Override
                    public List<BasePrintInfo> call(Integer printPaperWidth) {
                        List<BasePrintInfo> printInfos;
                        // Templates are cached per paper width, so a width with no cached template
                        // goes straight to the fixed layout.
                        Template template = PrintTemplateCache.getTemplate(printPaperWidth);
                        if ((HoraiInitApp.getInstance().supportTemPrint() && template != null)) {

                            String clientStr;
                            String serverStr;

                            // A "no parse" template gets the new flattened client JSON and an
                            // empty server string. Any other template gets the server's template
                            // content plus the older client JSON, which nests the whole printInfo.
                            if (PrintTemplateCache.isTemplateNoparse(printPaperWidth)) {
                                clientStr = getClientStr();
                                serverStr = "";
                            } else {
                                serverStr = getTemplateContent();
                                clientStr = getClientStrOld();
                            }
                            PrintTemplateData printTemplateData = new PrintTemplateData(serverStr, clientStr);
                            printInfos = decodeTemplate(template, printTemplateData);
                            // An empty list means rendering or decoding produced nothing. That
                            // case is logged with the client JSON and falls through to the fixed
                            // layout.
                            if (printInfos.size() != 0) {
                                return printInfos;
                            }
                            CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, "打印模板解析失败 : 2002", "clientStr : " + clientStr);
                        }
                        // The fixed layout is built in order: header, queue number with QR code
                        // and promotions, then footer.
                        printInfos = new ArrayList<>();
                        printInfos.addAll(printTitle());
                        printInfos.addAll(printTableInfo());
                        printInfos.addAll(printBottom());
                        return printInfos;
                    }
                });
    }

    /**
     * Renders the template with the data and decodes the text into print items. Empty rendered
     * text gives an empty list, which the caller treats as a failure.
     */
    private List<BasePrintInfo> decodeTemplate(Template template, PrintTemplateData temPrintInfo) {
        String content = HoraiInitApp.getInstance().temPrintDecode(template, temPrintInfo);
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<>();
        }
        return HoraiXmlDecodeUtils.decode(content);
    }

    /**
     * 旧版模板的客户端数据 JSON
     */
    private String getClientStrOld() {
        // The table fields match those in getClientStr(). The two payloads differ in what
        // surrounds them: this one embeds printInfo as a whole, while getClientStr() copies
        // selected queue fields one by one.
        PrintClientInfoOld.TableInfo tableInfo = new PrintClientInfoOld.TableInfo();
        tableInfo.queueNum = getQueueNum();
        tableInfo.takeNumTime = getTakeNumTime();
        tableInfo.peopleCountStr = getTemplatePeopleCountStr();
        tableInfo.peopleCountPrefix = getPeopleCountPrefix();
        tableInfo.peopleCountAlign = getAlignStr(getPeopleCountAlign());
        tableInfo.qrCodeUrl = getQrCodeUrl();

        PrintClientInfoOld.PrinterConfig printerInfo = new PrintClientInfoOld.PrinterConfig();
        printerInfo.bluetoothPrinterBrand = configManager.getChildPrinterType();
        // Paper width is read again from the printer manager here, not taken from printTaskConfig.
        printerInfo.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app());
        printerInfo.printerType = printTaskConfig.printerType;
        printerInfo.deviceType = NewPrinterManager.getDeviceType();

        PrintClientInfoOld printClientInfo = new PrintClientInfoOld();

        printClientInfo.tableInfo = tableInfo;
        printClientInfo.printerConfig = printerInfo;
        printClientInfo.printInfo = printInfo;
        printClientInfo.promotionMap.addAll(configManager.getPromotionMap());
        printClientInfo.versionCode = Utils.getVersionCode(context);
        printClientInfo.printTime = getCurrentTime();
        return gson.toJson(printClientInfo);
    }

    /**
     * Builds the JSON for "no parse" templates. The template receives flat queue, config and
     * reprint fields, so it needs no server template content.
     */
    private String getClientStr() {
        PrintClientInfo.TableInfo tableInfo = new PrintClientInfo.TableInfo();
        tableInfo.queueNum = getQueueNum();
        tableInfo.takeNumTime = getTakeNumTime();
        tableInfo.peopleCountStr = getTemplatePeopleCountStr();
        tableInfo.peopleCountPrefix = getPeopleCountPrefix();
        tableInfo.peopleCountAlign = getAlignStr(getPeopleCountAlign());
        tableInfo.qrCodeUrl = getQrCodeUrl();

        PrintClientInfo.PrinterConfig printerInfo = new PrintClientInfo.PrinterConfig();
        printerInfo.bluetoothPrinterBrand = configManager.getChildPrinterType();
        printerInfo.printPaperWidth = DishMerchantPrinterManager.getPrinterPaperType(CommonUtilsKt.app());
        printerInfo.printerType = printTaskConfig.printerType;
        printerInfo.deviceType = NewPrinterManager.getDeviceType();

        PrintClientInfo printClientInfo = new PrintClientInfo();

        printClientInfo.tableInfo = tableInfo;
        printClientInfo.printerConfig = printerInfo;
        printClientInfo.promotionMap.addAll(configManager.getPromotionMap());
        printClientInfo.versionCode = Utils.getVersionCode(context);
        printClientInfo.printTime = getCurrentTime();
        // These switches are copied from the shop config so the template itself can decide whether
        // to show the QR code and promotions.
        printClientInfo.isSwitchOpen = configManager.getConfigDetail().qrCodeSwitchDetail.isSwitchOpen;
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

        // Lists the MD5 URL of every cached print bitmap as a key with an empty value. Duplicate
        // keys collapse into one entry.
        Map<String, String> imageMap = new HashMap<>();
        List<PrintBitmap> allPrintBitmap = PrintBitmapCacheUtils.getAllPrintBitmap();
        for (PrintBitmap printBitmap: allPrintBitmap) {
            imageMap.put(printBitmap.getMd5Url(), "");
        }

        printClientInfo.imageMap = imageMap;
        return gson.toJson(printClientInfo);
    }

    /**
     * Builds the centred header: a fixed welcome line in free-login mode, otherwise the shop name
     * at size 42. Recommendation labels follow at size 31, then a '-' divider.
     */
    private List<BasePrintInfo> printTitle() {
        List<BasePrintInfo> printInfos = new ArrayList<>();
        if (HoraiInitApp.getInstance().isFreeLogin()) {
            printInfos.add(new TextPrintInfo("欢迎光临", 42).setAlignment(1));
        } else {
            printInfos.add(new TextPrintInfo(configManager.getShopName(), 42).setAlignment(1).setMaxLineNumber(-1));
        }

        String[] shopRecommandLables = configManager.getShopRecommandInfo().shopRecommandLables;
        if (shopRecommandLables != null && shopRecommandLables.length > 0) {
            for (int i = 0; i < shopRecommandLables.length; i++) {
                printInfos.add(new TextPrintInfo(shopRecommandLables[i], 31).setAlignment(1).setMaxLineNumber(-1));
            }
        }

        printInfos.add(new WrapTextPrintInfo(24, "-"));
        return printInfos;
    }

    /**
     * Returns an empty list when there are no recommended dishes. Otherwise it lists the dishes
     * left-aligned at size 31 between two '-' dividers.
     */
    private List<BasePrintInfo> printRecommandDishes() {
        List<BasePrintInfo> printInfos = new ArrayList<>();
        String[] shopRecommandDishes = configManager.getShopRecommandInfo().shopRecommandDishes;
        if (shopRecommandDishes != null && shopRecommandDishes.length > 0) {
            printInfos.add(new WrapTextPrintInfo(24, "-"));
            for (int i = 0; i < shopRecommandDishes.length; i++) {
                printInfos.add(new TextPrintInfo(shopRecommandDishes[i], 31).setAlignment(0).setMaxLineNumber(-1));
            }
            printInfos.add(new WrapTextPrintInfo(24, "-"));
        }

        return printInfos;
    }

    private List<BasePrintInfo> printTableInfo() {
        List<BasePrintInfo> printInfos = new ArrayList<>();
        // The queue number is the largest item on the ticket: bold, centred, size 60.
        printInfos.add(new TextPrintInfo(getQueueNum(), 60).setBold(true).setAlignment(1));
        // With a known party size, one line is printed in four pieces. Only the last piece feeds
        // the paper, so the others stay on the same line; for 4 people and 3 waiting it reads "4"
        // + "人就餐，前面还有" + "3" + " 桌". Alignment comes from getPeopleCountAlign().
        if (queueInfo.peopleCount > 0) {
            int fontSize1 = 24;
            int fontSize2 = 42;
            int fontSize3 = 24;
            String peopleCountStr = getPeopleCountStr();
            int alignment = getPeopleCountAlign();
            printInfos.add(new TextPrintInfo(peopleCountStr, fontSize2)
                    .setAlignment(alignment)
                    .setBold(true)
                    .setAutoFeedPaper(false));

            printInfos.add(new TextPrintInfo("人就餐，前面还有", fontSize1)
                    .setAlignment(alignment)
                    .setAutoFeedPaper(false));
            printInfos.add(new TextPrintInfo(printInfo.getWaitNum() + "", fontSize2)
                    .setBold(true)
                    .setAlignment(alignment)
                    .setAutoFeedPaper(false));
            printInfos.add(new TextPrintInfo(" 桌", fontSize3)
                    .setAlignment(alignment));
        } else {
            // Without a party size, the wait count is printed in three pieces. The space prefix
            // from getPeopleCountPrefix() stands in for centring, since these items set no
            // alignment.
            int fontSize1 = 24;
            int fontSize2 = 42;
            int fontSize3 = 24;
            printInfos.add(new TextPrintInfo(getPeopleCountPrefix() + "前面还有", fontSize1
            ).setAutoFeedPaper(false));

            printInfos.add(new TextPrintInfo(printInfo.getWaitNum() + "", fontSize2
            ).setBold(true).setAutoFeedPaper(false));
            printInfos.add(new TextPrintInfo(" 桌", fontSize3));
        }
        // The QR code, recommended dishes, promotions and tips follow the wait line.
        printInfos.addAll(printQrcode(printTaskConfig));
        return printInfos;
    }

    /**
     * Builds the block under the wait line. Free-login mode prints nothing and only logs, while
     * any other mode gives the QR code, recommended dishes, promotions and optional tips, in that
     * order.
     */
    private List<BasePrintInfo> printQrcode(PrintTaskConfig printTaskConfig) {
        List<BasePrintInfo> printInfos = new ArrayList<>();
        String[] shopRecommandDishes = configManager.getShopRecommandInfo().shopRecommandDishes;
        String qrcodeHint = "微信扫码，查看排队进度";

        int fontSize = 24;
        // The hint also mentions recommended dishes only when the WeChat coder is not in use and
        // at least one dish exists.
        if (configManager.getConfigDetail().useWxPublic != CommonConstants.Companion.getUSE_WECHAT_CODER() && shopRecommandDishes != null && shopRecommandDishes.length > 0) {
            qrcodeHint = "微信扫码，查看排队进度、推荐菜";
        }

        if (HoraiInitApp.getInstance().isFreeLogin()) {
            CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, "printQrcode", "isFreeLogin");
        } else {
            String qrcodeurl = getQrCodeUrl();
            if (!TextUtils.isEmpty(qrcodeurl)) {
                // With a non-zero paper width and a brand other than 2, the QR code is sent as a
                // bitmap with its hint already drawn in, and promotion headings use size 32.
                // Otherwise a native 220x220 QR item is sent with a separate hint line, and size
                // 24 is used.
                if (printTaskConfig.printPaperWidth != 0 && printTaskConfig.bluetoothPrinterBrand != 2) {
                    printInfos.add(new ImagePrintInfo(getQrcodeImage(false)));
                    fontSize = 32;
                } else {
                    printInfos.add(new QrcodePrintInfo(qrcodeurl)
                            .setSize(220, 220).setSunmiErrorlevel(0).setSunmiModulesize(5));
                    printInfos.add(new TextPrintInfo(qrcodeHint, 24).setAlignment(1));
                    fontSize = 24;
                }
            } else {
                CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, "printQrcode", "getQrCodeUrl = null 2");
            }

            // The recommended dishes come after the QR code whether or not a URL was found.
            printInfos.addAll(printRecommandDishes());

            if (!configManager.getPromotionMap().isEmpty()) {
                // An isShowPromotion of 0 means every promotion is listed in full.
                boolean isShowWholePromotion = configManager.getConfigDetail().isShowPromotion == 0;

                printInfos.add(new TextPrintInfo("优惠：", fontSize).setBold(true));
                boolean firstPro = true;
                // When promotions are not all shown in full, only the first is printed in full.
                // The second is shortened to "赠送..." and followed by a prompt to scan, then the
                // loop breaks, so at most two promotions appear; with three promotions, the third
                // is never printed.
                for (PromotionInfo item : configManager.getPromotionMap()) {
                    if (isShowWholePromotion || configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_WECHAT_CODER()) {
                        printInfos.add(new TextPrintInfo("等位超过" + item.condition + "分钟，" + item.content, 24).setMaxLineNumber(-1));
                    } else {
                        if (firstPro) {
                            printInfos.add(new TextPrintInfo("等位超过" + item.condition + "分钟，" + item.content, 24).setMaxLineNumber(-1));
                            firstPro = false;
                        } else {
                            // A paper width of 0 lets the shortened line feed normally. Any other
                            // width keeps it on the same line as the prompt that follows.
                            if (printTaskConfig.printPaperWidth == 0) {
                                printInfos.add(new TextPrintInfo("等位超过" + item.condition + "分钟，赠送...", 24).setMaxLineNumber(-1));
                            } else {
                                printInfos.add(new TextPrintInfo("等位超过" + item.condition + "分钟，赠送...", 24).setMaxLineNumber(-1).setAutoFeedPaper(false));
                            }
                            printInfos.add(new TextPrintInfo("「扫码查看更多优惠信息」", 24).setBold(true).setMaxLineNumber(-1));
                            break;
                        }
                    }

                }
                // The extra hint line is printed only for USE_OUR_CODER. It uses the TextPrintInfo
                // constructor without a font size.
                if (configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_OUR_CODER()) {
                    printInfos.add(new TextPrintInfo("微信扫一扫，等位优惠通知到手机"));
                }
            }

            // The shop's tips are printed only when switched on (tipsOpen == 1) and not empty,
            // followed by a divider.
            if (configManager.getInfoDetail().tipsOpen == 1 &&
                    !TextUtils.isEmpty(configManager.getInfoDetail().tipsContent)) {
                printInfos.add(new TextPrintInfo(configManager.getInfoDetail().tipsContent, 24).setMaxLineNumber(-1));
                printInfos.add(new WrapTextPrintInfo(24, "-"));
            }

        }
        return printInfos;
    }

    /**
     * Builds the footer: take-number time, the remark when it is not empty, a divider, and a
     * centred line whose text depends on whether dpOpen is 0.
     */
    private List<BasePrintInfo> printBottom() {
        List<BasePrintInfo> printInfos = new ArrayList<>();
        printInfos.add(new TextPrintInfo("取号时间：" + getTakeNumTime(), 24));
        if (!TextUtils.isEmpty(queueInfo.orderRemark)) {
            printInfos.add(new TextPrintInfo("备注信息：" + queueInfo.orderRemark, 24).setMaxLineNumber(-1));
        }

        printInfos.add(new WrapTextPrintInfo(24, "-"));
        String disclaim = configManager.getInfoDetail().dpOpen == 0 ? "排队系统由美团排队提供" : "本店可在大众点评APP提前在家取号，进度实时提醒，节省等待时间";
        printInfos.add(new TextPrintInfo(disclaim, 24).setAlignment(1).setMaxLineNumber(-1));
        return printInfos;
    }

    /**
     * Pads with spaces so the wait text sits near the middle of a size-24 line, counting every
     * character as two columns. For 3 tables waiting, "前面还有3 桌" has 7 characters, so a line of 32
     * gives (32 - 14) / 2 = 9 spaces. A negative count gives no padding.
     */
    private String getPeopleCountPrefix() {
        String str = "前面还有" + printInfo.getWaitNum() + " 桌";
        int len = str.length();
        int lineMaxCount = PrinterManager.getLineMaxTextCount(printTaskConfig.printerType, 24, printTaskConfig);
        int count = (lineMaxCount - len * 2) / 2;
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < count; i++) {
            prefix.append(" ");
        }
        return prefix.toString();
    }

    /**
     * 人数;
     */
    private String getPeopleCountStr() {
        // Only printer type "4" gets padding here; other types receive the bare number. Padding
        // uses the byte length of the whole wait sentence, less 3, and is clamped at 0. A 30-byte
        // sentence on a 48-wide line gives (48 - 30) / 2 - 3 = 6 spaces.
        String peopleCountCustomStr = queueInfo.peopleCount + "";

        if (printTaskConfig.printerType.equals("4")
        ) {
            String str = queueInfo.peopleCount + "人就餐，前面还有" + printInfo.getWaitNum() + " 桌";
            int len = PrinterTextUtils.getTextByteLength(str);
            int lineMaxCount = PrinterManager.getLineMaxTextCount(printTaskConfig.printerType, 24, printTaskConfig);
            int range = 3;
            int count = Math.max(0, (lineMaxCount - len) / 2 - range);
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < count; i++) {
                prefix.append(" ");
            }
            peopleCountCustomStr = prefix.toString() + peopleCountCustomStr;
        }
        return peopleCountCustomStr;
    }

    /**
     * 人数
     */
    private String getTemplatePeopleCountStr() {
        // Template version of the party-size text. It measures a shorter sentence against a
        // size-31 line for type "4", and subtracts no margin. A negative count still gives no
        // spaces, because the loop never runs.
        String peopleCountCustomStr = queueInfo.peopleCount + "";

        if (printTaskConfig.printerType.equals("4")
        ) {
            String str = queueInfo.peopleCount + "人·前面有" + printInfo.getWaitNum() + " 桌";
            int len = PrinterTextUtils.getTextByteLength(str);
            int lineMaxCount = PrinterManager.getLineMaxTextCount("4", 31, printTaskConfig);
            int count = (lineMaxCount - len) / 2;
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < count; i++) {
                prefix.append(" ");
            }
            peopleCountCustomStr = prefix.toString() + peopleCountCustomStr;
        }
        return peopleCountCustomStr;
    }

    /**
     * 排队号
     */
    private String getQueueNum() {
        // Table type name, a space, then the flag directly followed by the formatted number.
        return queueInfo.getTableTypeName() + " " + queueInfo.getFlag() + BusinessUtilKt.numberFormat(queueInfo.getNum());
    }

    /**
     * 取号时间
     */
    private String getTakeNumTime() {
        // Formatted with the device's default time zone and locale.
        return transferLongToDate("yyyy-MM-dd HH:mm:ss", queueInfo.getAddTime());
    }

    /**
     * 当前打印时间
     */
    private String getCurrentTime() {
        return transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime());
    }

    /**
     * 打印机类型 "4" 左对齐，其余居中
     */
    private int getPeopleCountAlign() {
        // Matches the existing note: type "4" returns 0 (left) and every other type returns 1
        // (centre). The value feeds both TextPrintInfo alignment and getAlignStr().
        int align = 1;
        if (printTaskConfig.printerType.equals("4")) {
            align = 0;
        }
        return align;
    }

    /**
     * 对齐方式转为模板使用的字符串
     */
    private String getAlignStr(int align) {
        // Values 0, 1 and 2 map to left, centre and right; any other value stays "left".
        String alignStr = "left";
        switch (align) {
            case 0:
                alignStr = "left";
                break;
            case 1:
                alignStr = "center";
                break;
            case 2:
                alignStr = "right";
                break;
        }
        return alignStr;
    }


    /**
     * Returns the server template text used both as template input and as the QR layout config.
     */
    private String getTemplateContent() {
        return configManager.getTemplatePrint().content;
    }

    /**
     * 生成二维码
     */
    private Bitmap getQrcodeImage(boolean useTemplate) {
        // Returns null when there is no QR URL. With useTemplate, the template content shapes the
        // bitmap, and the QR code is 180 px for paper width 0 or 220 px otherwise. Without it, a
        // 180 px code gets the two hint lines, and a flag is passed when recommended dishes exist.
        Bitmap qrBitmap = null;
        String qrcodeurl = getQrCodeUrl();
        if (TextUtils.isEmpty(qrcodeurl)) {
            return qrBitmap;
        }

        String[] shopRecommandDishes = configManager.getShopRecommandInfo().shopRecommandDishes;
        String hint1 = "微信扫一扫";
        String hint2 = "查看排队进度";
        // Same condition as the hint in printQrcode(), so the bitmap and text hints agree.
        if (configManager.getConfigDetail().useWxPublic != CommonConstants.Companion.getUSE_WECHAT_CODER() && shopRecommandDishes != null && shopRecommandDishes.length > 0) {
            hint1 = "扫一扫，查看";
            hint2 = "排队进度、推荐菜";
        }
        if (useTemplate) {
            PrintQrcodeConfig printQrcodeConfig = new PrintQrcodeConfig(getTemplateContent());

            if (printTaskConfig.printPaperWidth == 0) {
                Bitmap bitmap180 = PrintUtils.createQRImage(qrcodeurl, 180, 180, 0);
                qrBitmap = PrintUtils.generateTemplatePrintBitmap(bitmap180, printTaskConfig.printPaperWidth, printQrcodeConfig);
            } else {
                Bitmap bitmap = PrintUtils.createQRImage(qrcodeurl, 220, 220, 0);
                qrBitmap = PrintUtils.generateTemplatePrintBitmap(bitmap, printTaskConfig.printPaperWidth, printQrcodeConfig);
            }
        } else {
            Bitmap bitmap = PrintUtils.createQRImage(qrcodeurl, 180, 180, 0);
            qrBitmap = PrintUtils.generatePrintBitmap(bitmap, shopRecommandDishes != null && shopRecommandDishes.length > 0, hint1, hint2);
        }

        return qrBitmap;
    }

    /**
     * 获取二维码的内容业务处理
     *
     * @return url
     */
    private String getQrCodeUrl() {
        // Returns an empty string unless the QR switch is 1. A URL already on printInfo wins;
        // otherwise the WeChat coder setting gives an empty URL, and any other setting asks
        // QRCodesManager to generate one from the queue entry. Callers treat an empty result as
        // "print no QR code".
        String qrcodeurl = "";
        // 是否需要显示二维码
        if (configManager.getConfigDetail().qrCodeSwitchDetail.isSwitchOpen == 1) {

            if (!TextUtils.isEmpty(printInfo.getQrCodeUrl())) {
                qrcodeurl = printInfo.getQrCodeUrl();
            }

            if (TextUtils.isEmpty(qrcodeurl)) {

                if (configManager.getConfigDetail().useWxPublic == CommonConstants.Companion.getUSE_WECHAT_CODER()) {
                    qrcodeurl = "";
                } else {
                    qrcodeurl = QRCodesManager.INSTANCE.generateQrCodeUrl(queueInfo);
                }
            }

        } else {
            // Any exception from the log call is swallowed, so a logging failure cannot stop the
            // URL from being returned.
            try {
                CommonUtilsKt.sendNovaCodeLog(OrderPrintTask.class, "printQrcode", "isSwitchOpen == 0");
            } catch (Throwable t) {

            }
        }
        return qrcodeurl;
    }


    /**
     * 毫秒时间戳按指定格式转为字符串
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between the worker thread and other threads.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        String result = sdf.format(date);
        return result;
    }

}
