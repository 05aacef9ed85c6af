/*
 * Holds an image and its left offset for printing, and lets the Bitmap, which Java serialization
 * cannot write directly, survive serialization. The field is transient; custom writeObject and
 * readObject store it as PNG bytes after the default fields and read it back in the same order.
 */
package com.sankuai.zcm.posprinter.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ProjectName:  <br>
 * Package:      com.sankuai.zcm.posprinter.content <br>
 * ClassName:    PrinterImage <br>
 * Description:  图片打印内容 <br>
 * <P>
 */
public class PrinterImage implements IPrinterContent, Serializable {

    /**
     * 偏移量，从左到右的距离
     */
    public int offset;

    public transient Bitmap image;

    public PrinterImage(int offset, Bitmap image) {
        this.offset = offset;
        this.image = image;
    }

    /**
     * defaultWriteObject must come first so that readObject can mirror the order: default fields,
     * then the byte array. A null image is written as a null array.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = null;
        if (image != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
            image.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bytes = bos.toByteArray();
        }
        out.writeObject(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        // BitmapFactory returns null when it cannot decode the bytes, so image can be null after
        // deserialization even though bytes were written.
        image = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
