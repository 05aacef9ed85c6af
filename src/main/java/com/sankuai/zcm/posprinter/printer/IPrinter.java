package com.sankuai.zcm.posprinter.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.sankuai.zcm.posprinter.content.IPrinterContent;

/**
 * 打印接口类，封装了和底层打印服务（AIDL）交互的具体方法
 */
public interface IPrinter {

    /**
     * 获取打印状态
     *
     * @return 状态码
     */
    int getPrinterStatus() throws RemoteException;

    /**
     * 打开打印服务
     *
     * @return true：成功；false: 失败
     */
    boolean open() throws RemoteException;

    /**
     * 开始打印
     */
    void start() throws RemoteException;

    /**
     * 关闭打印服务
     */
    void close() throws RemoteException;

    /**
     * 注册打印回调事件
     *
     * @param callback 回调
     */
    void registerCallback(IPrinterCallback callback) throws RemoteException;

    /**
     * 注销打印回调事件
     *
     * @param callback 回调
     */
    void unregisterCallback(IPrinterCallback callback) throws RemoteException;

    /**
     * 根据打印内容打印
     */
    void print(IPrinterContent printerContent) throws RemoteException;

    /**
     * 打印文字
     *
     * @param offset    左侧偏移量（单位：px）
     * @param fontType  字体类型
     * @param fontScale 字体尺寸
     * @param content   打印文字
     */
    void printText(int offset, int fontType, int fontScale, String content) throws RemoteException;

    /**
     * 打印二维码
     *
     * @param offset  左侧偏移量（单位：px）
     * @param height  高度（宽高一样，单位：px）
     * @param content 二维码内容
     */
    void printQRCode(int offset, int height, String content) throws RemoteException;


    /**
     * 打印条形码
     *
     * @param offset      左侧偏移量（单位：px）
     * @param height      高度（单位：px）
     * @param content     条码内容
     * @param barcodeType 条码类型
     * @param position    HRI参数位置
     */
    void printBarcode(int offset, int height, String content, int barcodeType, int position) throws RemoteException;

    /**
     * 打印图像
     *
     * @param offset 左侧偏移量（单位：px）
     * @param image  打印图像
     */
    void printImage(int offset, Bitmap image) throws RemoteException;
    
    /**
     * 输纸
     *
     * @param lineNumber 输纸行数
     */
    void feedLine(int lineNumber) throws RemoteException;
}
