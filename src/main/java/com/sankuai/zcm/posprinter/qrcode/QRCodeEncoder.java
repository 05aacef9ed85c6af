package com.sankuai.zcm.posprinter.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Black-on-white bitmaps of QR codes and 1D barcodes, drawn with ZXing.
 */
public class QRCodeEncoder {

    /**
     * A square QR code of size x size pixels, or null when the content cannot be encoded.
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        return encode(content, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * A barcode height pixels tall, as wide as the format needs (at least its minimum), or null.
     */
    public static Bitmap createBarcodeBitmap(String content, BarcodeFormat format, int height) {
        return encode(content, format, 0, height);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        if (content == null || content.length() == 0 || format == null || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            LogUtil.e("QRCodeEncoder", "encode failed: " + e.getMessage());
            return null;
        }
    }
}
