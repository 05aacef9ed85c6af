/*
 * Collects EXIF edits for a destination image and applies them only in save(): first every
 * non-empty standard tag is copied from an optional source file, then the queued overrides are
 * written on top, then the file is saved. Setters return this so calls can be chained; nothing
 * touches either file until save runs. Errors are printed and swallowed, so a failed save leaves
 * the destination as it was without telling the caller.
 */
package com.dianping.edmobile.base.imageupload;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ExifModifier {

    private final String dstPath;
    private String srcPath;
    /**
     * Overrides keyed by tag name; setting the same tag twice keeps the last value, and these are
     * applied after the source copy so they win over copied tags.
     */
    private HashMap<String, String> keyMap = new HashMap<String, String>();

    public ExifModifier(String dstPath) {
        this.dstPath = dstPath;
    }

    public ExifModifier copyFrom(String srcPath) {
        this.srcPath = srcPath;
        return this;
    }

    public ExifModifier setWidth(int width) {
        keyMap.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        return this;
    }

    public ExifModifier setLength(int length) {
        keyMap.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(length));
        return this;
    }

    public ExifModifier setOrientation(int orientation) {
        keyMap.put(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }
    /**
     * A null value is ignored and cannot clear a tag, while an empty string is stored and written
     * out.
     */
    public ExifModifier setExifAttribute(String tag, String value) {
        if (value != null) {
            keyMap.put(tag, value);
        }
        return this;
    }
    public void save() {
        ExifInterface dstAttr;
        try {
            // If the destination cannot be opened, save returns without copying or writing
            // anything.
            dstAttr = new ExifInterface(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            if (srcPath != null) {
                ExifInterface srcAttr = new ExifInterface(srcPath);
                // Reflection walks ExifInterface's public TAG_ constants and reads each one's
                // value as a tag name; missing or empty source values are skipped so they never
                // overwrite destination tags.
                for (Field field : srcAttr.getClass().getFields()) {
                    if (field.getName().startsWith("TAG_")) {
                        String tag = field.get(srcAttr).toString();

                        String value = srcAttr.getAttribute(tag);
                        if (value == null || value.length() <= 0) {
                            continue;
                        }
                        dstAttr.setAttribute(tag, value);
                    }
                }
            }
        } catch (Exception e) {
            // A failure here stops copying the remaining tags, but the overrides below are still
            // applied and saved.
            e.printStackTrace();
        }

        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            dstAttr.setAttribute(entry.getKey(), entry.getValue());
        }
        try {
            dstAttr.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
