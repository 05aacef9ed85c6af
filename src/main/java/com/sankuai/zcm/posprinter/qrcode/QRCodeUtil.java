/*
 * Translates the integer barcode type constants used for ESC/POS printing into ZXing BarcodeFormat
 * values, so a barcode can be drawn with ZXing. convertFormat is a pure lookup with one case per
 * supported type.
 */
package com.sankuai.zcm.posprinter.qrcode;

import com.google.zxing.BarcodeFormat;
import com.sankuai.zcm.posprinter.constant.BarcodeType;
import com.sankuai.zcm.posprinter.util.LogUtil;

/**
 * 二维码工具
 */
public class QRCodeUtil {

    private static final String CLASS_TAG = QRCodeUtil.class.getSimpleName();

    /**
     * 转换BarcodeType to BarcodeFormat
     *
     * @param barCodeType 条形码类型，ESC条码的类型说明详见ESC/POS打印常量表的条形码格式
     *                    BarCode Type, ESC barcode types are detailed in ESC/POS printing constant table
     * @return 条形码格式，和Zxing中对应的定义保持一致
     */
    public static BarcodeFormat convertFormat(int barCodeType) {
        // Per-method log tag, giving "QRCodeUtil-convertFormat".
        final String TAG = CLASS_TAG + "-convertFormat";
        switch (barCodeType)
        {
            case BarcodeType.UPC_A:
                return BarcodeFormat.UPC_A;
            case BarcodeType.UPC_E:
                return BarcodeFormat.UPC_E;
            case BarcodeType.EAN13:
                return BarcodeFormat.EAN_13;
            case BarcodeType.EAN8:
                return BarcodeFormat.EAN_8;
            case BarcodeType.CODE39:
                return BarcodeFormat.CODE_39;
            case BarcodeType.ITF:
                return BarcodeFormat.ITF;
            case BarcodeType.CODABAR:
                return BarcodeFormat.CODABAR;
            case BarcodeType.CODE93:
                return BarcodeFormat.CODE_93;
            case BarcodeType.CODE128:
                return BarcodeFormat.CODE_128;
            // Only the nine types above are mapped; any other value is logged and yields null, so
            // callers must check the result before encoding.
            default:
                LogUtil.e(TAG, "不支持的条码类型：" + barCodeType);
                return null;
        }
    }
}
