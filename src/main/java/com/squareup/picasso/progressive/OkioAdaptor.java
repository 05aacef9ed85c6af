/*
 * Reaches into okio's Buffer and Segment private fields by reflection to copy the unread bytes of
 * a buffer's first segment into a standalone Segment. The constructor resolves the fields in
 * stages and stops at the first missing class or field, leaving later fields null. bufferToSegment
 * then returns null instead of failing, so callers must handle a null result.
 */
package com.squareup.picasso.progressive;

import java.lang.reflect.Field;

import okio.Buffer;

/**
 * Reads okio Buffer / Segment internals through reflection.
 */
public class OkioAdaptor {
    /**
     * If okio's internal class or field names differ from these, the lookups fail and every copy
     * returns null.
     */
    private static final String CLASS_NAME = "okio.Segment";

    private static final String FIELD_NAME_DATA = "data";
    private static final String FIELD_NAME_POS = "pos";
    private static final String FIELD_NAME_LIMIT = "limit";
    private static final String FIELD_NAME_HEAD = "head";
    private static final String FIELD_NAME_NEXT = "next";

    private Class segmentClass;

    private Field bufferHeadField;
    private Field segmentDataField;
    private Field segmentPosField;
    private Field segmentLimitField;
    private Field segmentNextField;

    public OkioAdaptor() {
        try {
            bufferHeadField = Buffer.class.getDeclaredField(FIELD_NAME_HEAD);
            bufferHeadField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Without head, the segment fields are never resolved. bufferToSegment relies on this: any
        // non-null segment field implies bufferHeadField is set.
        if (bufferHeadField == null) {
            return;
        }

        try {
            segmentClass = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (segmentClass == null) {
            return;
        }

        // A missing field here leaves it and every field after it null while earlier ones keep
        // their values, which is why bufferToSegment checks all four.
        try {
            segmentDataField = segmentClass.getDeclaredField(FIELD_NAME_DATA);
            segmentPosField = segmentClass.getDeclaredField(FIELD_NAME_POS);
            segmentLimitField = segmentClass.getDeclaredField(FIELD_NAME_LIMIT);
            segmentNextField = segmentClass.getDeclaredField(FIELD_NAME_NEXT);

            segmentDataField.setAccessible(true);
            segmentPosField.setAccessible(true);
            segmentLimitField.setAccessible(true);
            segmentNextField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public Segment bufferToSegment(Buffer buffer) {
        if (segmentDataField == null || segmentPosField == null || segmentLimitField == null || segmentNextField == null) {
            return null;
        }

        if (buffer == null) {
            return null;
        }

        Object head = null;
        try {
            head = bufferHeadField.get(buffer);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // An empty okio Buffer has a null head.
        if (head == null) {
            return null;
        }

        if (!segmentClass.isInstance(head)) {
            return null;
        }

        byte[] data = null;
        int limit = 0;
        int pos = 0;
        try {
            data = (byte[]) segmentDataField.get(head);
            limit = segmentLimitField.getInt(head);
            pos = segmentPosField.getInt(head);
        } catch (IllegalAccessException e) {
            data = null;
        }

        // Readable bytes run from pos (inclusive) to limit (exclusive). For example, pos 100 and
        // limit 8192 copy 8092 bytes. An access failure sets data to null, so the method returns
        // null.
        int size = limit - pos;
        if (data == null || size <= 0) {
            return null;
        }

        // Copying detaches the result from okio's segment memory, which okio may recycle once the
        // buffer is consumed.
        byte[] bytes = new byte[size];
        System.arraycopy(data, pos, bytes, 0, size);
        return new Segment(bytes, size);
    }
}
