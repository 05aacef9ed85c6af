/*
 * Serializes objects into a compact binary stream, and from there into gzip-compressed Base64
 * text, then reads them back. Subclasses supply write and read on DataOutput and DataInput, plus
 * the newObject and newArray factories. The static writers and the instance readers are built on
 * those hooks, so any instance can serve as a prototype for decoding fresh ones. Arrays are
 * written as a count of non-null entries followed by the element bodies back to back. A single
 * object may sit behind a 0/1 presence byte or an int version prefix, and each reader expects its
 * matching layout. Write errors are mostly logged and swallowed, and most readers signal failure
 * by returning null.
 */
package com.sankuai.ng.common.utils.util;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.gzip.Gzip;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.common.utils.util.io.DataInput;
import com.sankuai.ng.common.utils.util.io.DataOutput;
import com.sankuai.ng.common.utils.util.json.JsonArray;
import com.sankuai.ng.common.utils.util.json.JsonObject;
import com.sankuai.ng.common.utils.util.json.JsonValue;
import com.sankuai.ng.commonutils.Base64;
import com.sankuai.ng.commonutils.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The self-referencing bound lets newObject, newArray and the readers return the concrete subclass
 * type without casts.
 */
public abstract class Saveable<T extends Saveable<T>> {

    private static final String TAG = "Saveable";

    /**
     * Writes the number of non-null entries, then each non-null body in index order, leaving no
     * marker for skipped nulls. For example, [a, null, b] writes 2, a, b, and a null or empty
     * array writes only 0. readArray(DataInput) reads this layout.
     */
    public static void writeSaveableArray(DataOutput output, Saveable<?>[] data) throws IOException {
        int num = 0;
        if (data != null && data.length >= 1) {
            num = data.length;
            int realNum = num;
            // Counting must finish before any body is written, because the count comes first in
            // the stream.
            for (int i = num - 1; i >= 0; i--) {
                if (data[i] == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data[i] != null) {
                    data[i].write(output);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Same count-then-bodies layout as writeSaveableArray, applied to a List.
     */
    public static void writeSaveableList(DataOutput output, List<? extends Saveable<?>> data) throws IOException {
        int num = 0;
        if (data != null && data.size() >= 1) {
            num = data.size();
            int realNum = num;
            for (int i = num - 1; i >= 0; i--) {
                if (data.get(i) == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data.get(i) != null) {
                    data.get(i).write(output);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Same list layout, but each body is written with write(output, version).
     */
    public static void writeSaveableList(DataOutput output, List<? extends Saveable<?>> data, int version) throws IOException {
        int num = 0;
        if (data != null && data.size() >= 1) {
            num = data.size();
            int realNum = num;
            for (int i = num - 1; i >= 0; i--) {
                if (data.get(i) == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data.get(i) != null) {
                    data.get(i).write(output,version);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Returns a new AccessOut that the caller owns; a write failure is logged and the partly
     * filled buffer is still returned.
     */
    public static AccessOut saveableArrayToData(Saveable<?>[] data) {
        AccessOut out = new AccessOut(128);
        try {
            writeSaveableArray(out, data);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return out;
    }

    public static AccessOut saveableArrayToData(Saveable<?>[] data, int minVer) {
        AccessOut out = new AccessOut(128);
        try {
            writeSaveableArray(out, data, minVer);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return out;
    }

    /**
     * Forwards both version arguments to every non-null element.
     */
    public static AccessOut saveableArrayToData(Saveable<?>[] data, int updateVer, int minVer) {
        AccessOut out = new AccessOut(128);
        try {
            writeSaveableArray(out, data, updateVer, minVer);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return out;
    }

    /**
     * Writes the counted layout into one pooled buffer, compresses it with Gzip.encrypt into a
     * second pooled buffer and Base64-encodes the result. A write failure is logged and whatever
     * was written still gets encoded. The string is built before the finally block closes both
     * buffers.
     */
    public static String saveableArrayToString(Saveable<?>[] data) {
        AccessOut input = AccessOut.getFromPool();
        AccessOut output = AccessOut.getFromPool();
        try {
            try {
                writeSaveableArray(input, data);
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
            return Base64.encodeBytes(Gzip.encrypt(output, input).getBuf());
        } finally {
            IOUtils.close(output);
            IOUtils.close(input);
        }
    }

    /**
     * Same as the unversioned form, with each element written by write(output, ver).
     */
    public static String saveableArrayToString(Saveable<?>[] data, int ver) {
        AccessOut input = AccessOut.getFromPool();
        AccessOut output = AccessOut.getFromPool();
        try {
            try {
                writeSaveableArray(input, data, ver);
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
            return Base64.encodeBytes(Gzip.encrypt(output, input).getBuf());
        } finally {
            IOUtils.close(output);
            IOUtils.close(input);
        }
    }

    /**
     * Writes the non-null objects back to back with no count and no presence bytes, then
     * compresses out.getBuf() limited to out.size() bytes. Null or empty input returns "", but an
     * array of only nulls still yields an encoded empty stream.
     */
    public static String saveableToString(Saveable<?>... data) {
        if (data == null || data.length < 1) {
            return "";
        }
        AccessOut out = new AccessOut(128);
        try {
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    data[i].write(out);
                }
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return Base64.encodeBytes(Gzip.encrypt2(out.getBuf(), 0, out.size()).getBuf());
    }

    /**
     * Null gives ""; otherwise the object is written with ver and no version prefix.
     */
    public static String saveableToString(int ver, Saveable<?> data) {
        return data == null ? "" : data.toBase64(ver);
    }

    /**
     * Counts non-null entries first, so input of only nulls returns "" before any stream is built.
     * Otherwise the bodies are written with write(out, ver) and no count prefix, so (3, a, null)
     * encodes only a, written with version 3.
     */
    public static String saveableArrayToString(int ver, Saveable<?>... data) {
        if (data == null) {
            return "";
        }
        int realNum = data.length;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null) {
                realNum--;
            }
        }
        if (realNum < 1) {
            return "";
        }
        AccessOut out = new AccessOut(128);
        try {
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    data[i].write(out, ver);
                }
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return Base64.encodeBytes(Gzip.encrypt2(out.getBuf(), 0, out.size()).getBuf());
    }

    /**
     * Counted layout, with each body written by write(output, minVer).
     */
    public static void writeSaveableArray(DataOutput output, Saveable<?>[] data, int minVer) throws IOException {
        int num = 0;
        if (data != null && data.length >= 1) {
            num = data.length;
            int realNum = num;
            for (int i = num - 1; i >= 0; i--) {
                if (data[i] == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data[i] != null) {
                    data[i].write(output, minVer);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Casts each non-null element to Saveable, so a non-null element of another type throws
     * ClassCastException out of this method.
     */
    public static void writeSaveableArray(DataOutput output, final Object[] data, int minVer) throws IOException {
        int num = 0;
        if (data != null && data.length >= 1) {
            num = data.length;
            int realNum = num;
            for (int i = num - 1; i >= 0; i--) {
                if (data[i] == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data[i] != null) {
                    ((Saveable<?>)data[i]).write(output, minVer);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Counted layout that forwards both version arguments to write(output, updateVer, minVer).
     */
    public static void writeSaveableArray(DataOutput output, Saveable<?>[] data, int updateVer, int minVer) throws IOException {
        int num = 0;
        if (data != null && data.length >= 1) {
            num = data.length;
            int realNum = num;
            for (int i = num - 1; i >= 0; i--) {
                if (data[i] == null) {
                    realNum--;
                }
            }
            output.writeInt(realNum);
            for (int i = 0; i < num; i++) {
                if (data[i] != null) {
                    data[i].write(output, updateVer, minVer);
                }
            }
        } else {
            output.writeInt(num);
        }
    }

    /**
     * Writes no count, so the reader has to find the end itself; readArrayNoSize stops at the
     * first element that fails to read.
     */
    public static void writeSaveableArrayNoSize(DataOutput output, Saveable<?>[] data, int minVer) throws IOException {
        if (data != null && data.length >= 1) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    data[i].write(output, minVer);
                }
            }
        }
    }

    /**
     * Writes a presence byte: 0 for null, or 1 followed by the body. readCheckObject reads this
     * layout.
     */
    public static void writeSaveable(DataOutput output, Saveable<?> data) throws IOException {
        if (data == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            data.write(output);
        }
    }

    public static void writeSaveable(DataOutput output, Saveable<?> data, int minVer) throws IOException {
        if (data == null) {
            output.writeByte(0);
        } else {
            output.writeByte(1);
            data.write(output, minVer);
        }
    }

    /**
     * Returns whatever write(JsonObject) returns, which is null unless a subclass overrides it.
     */
    public static JsonObject toJson(Saveable<?> data) {
        return data == null ? null : data.write(new JsonObject());
    }

    /**
     * Hook that serializes this object's fields. Callers here either pass the boolean result along
     * or discard it; none branch on it.
     */
    public abstract boolean write(DataOutput output);

    /**
     * By default the version is ignored and the unversioned write is used.
     */
    public boolean write(DataOutput output, int minVer) {
        return this.write(output);
    }

    /**
     * By default updateVer is passed on as the single version argument and minVer is dropped.
     */
    public boolean write(DataOutput output, int updateVer, int minVer) {
        return this.write(output, updateVer);
    }

    /**
     * Hook that fills this instance from the stream. The object readers treat a false result as
     * failure and return null.
     */
    public abstract boolean read(DataInput input);

    /**
     * By default minVer is ignored.
     */
    public boolean read(DataInput input, int minVer) {
        return this.read(input);
    }

    /**
     * Creates the instance that the readers fill, so readObject and its variants never modify the
     * receiver.
     */
    public abstract T newObject();

    /**
     * Typed array factory, needed because a generic T[] cannot be created directly.
     */
    public abstract T[] newArray(int size);

    /**
     * Any presence byte other than 1 returns null without reading a body. Unlike most readers
     * here, an IOException from readByte propagates to the caller.
     */
    public T readCheckObject(DataInput input) throws IOException {
        if (input == null || input.readByte() != 1) {
            return null;
        }
        T obj = newObject();
        if (obj.read(input)) {
            return obj;
        } else {
            return null;
        }
    }

    public T readCheckObject(DataInput input, int minVer) throws IOException {
        if (input == null || input.readByte() != 1) {
            return null;
        }
        T obj = newObject();
        if (obj.read(input, minVer)) {
            return obj;
        } else {
            return null;
        }
    }

    /**
     * Reads a bare body with no presence byte, as found inside writeSaveableArray's element
     * sequence.
     */
    public T readObject(DataInput input) {
        if (input == null) {
            return null;
        }
        T obj = newObject();
        if (obj.read(input)) {
            return obj;
        } else {
            return null;
        }
    }

    public T readObject(DataInput input, int minVer) {
        if (input == null) {
            return null;
        }
        T obj = newObject();
        if (obj.read(input, minVer)) {
            return obj;
        } else {
            return null;
        }
    }

    /**
     * Reads the leading int written by toAoWithVersion or toBase64WithVersion and passes that
     * stored version to read(input, int). A stream too short to hold the int yields null.
     */
    public T readObjectWithVersion(DataInput input) {
        if (input != null) {
            int version;
            try {
                version = input.readInt();
            } catch (IOException e) {
                return null;
            }
            T obj = newObject();
            if (obj.read(input, version)) {
                return obj;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Decodes the string with IOTool.base64ToInput and reads the version-prefixed layout; any
     * Throwable is logged and null is returned.
     */
    public T readObjectWithVersion(String base64) {
        try {
            AccessOut in = IOTool.base64ToInput(base64);
            try {
                return readObjectWithVersion(in);
            } finally {
                IOUtils.close(in);
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return null;
    }

    /**
     * Also rejects old data before reading any body. With minVer 5, a stored version of 3 returns
     * null, while a stored version of 5 is read using version 5.
     */
    public T readObjectWithVersion(String base64, int minVer) {
        try {
            AccessOut in = IOTool.base64ToInput(base64);
            int version;
            if (in != null) {
                try {
                    try {
                        version = in.readInt();
                    } catch (IOException e) {
                        return null;
                    }
                    if (version < minVer) {
                        return null;
                    }

                    T obj = newObject();
                    if (obj.read(in, version)) {
                        return obj;
                    } else {
                        return null;
                    }
                } finally {
                    IOUtils.close(in);
                }
            } else {
                IOUtils.close(in);
                return null;
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return null;
    }

    /**
     * Stream form of the version check: a stored version below minVer returns null.
     */
    public T readObjectWithVersion(DataInput input, int minVer) {
        if (input != null) {
            int version;
            try {
                version = input.readInt();
            } catch (IOException e) {
                return null;
            }
            if (version >= minVer) {
                T obj = newObject();
                if (obj.read(input, version)) {
                    return obj;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * A null result from base64ToInput makes readArray return null.
     */
    public T[] readArray(String base64) {
        AccessOut in = IOTool.base64ToInput(base64);
        try {
            return readArray(in);
        } finally {
            IOUtils.close(in);
        }
    }

    public T[] readArray(String base64, int minVersion) {
        AccessOut in = IOTool.base64ToInput(base64);
        try {
            return readArray(in, minVersion);
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * If either argument is null or empty, the other is returned as is, without copying, so the
     * result can alias a caller's array or be null. Lengths 2 and 3 give a new 5-slot array
     * holding array1's entries in slots 0–1 and array2's in slots 2–4.
     */
    public T[] mergeArray(T[] array1, T[] array2) {
        if (array1 == null || array1.length < 1) {
            return array2;
        }
        if (array2 == null || array2.length < 1) {
            return array1;
        }

        /** 加到后面 */
        T[] ret = newArray(array1.length + array2.length);
        System.arraycopy(array1, 0, ret, 0, array1.length);
        System.arraycopy(array2, 0, ret, array1.length, array2.length);
        return ret;
    }

    /**
     * Creates one element per JSON entry, so the result has exactly the JSON array's size and no
     * null slots. An entry that is not an object leaves its element as newObject made it.
     */
    public T[] readArray(JsonArray datas) {
        if (datas != null) {
            int num = datas.size();
            T[] list = newArray(num);
            ArrayList<JsonValue> array = datas.getDatas();
            for (int i = 0; i < num; i++) {
                T obj = newObject();
                list[i] = obj;
                JsonValue value = array.get(i);
                // only object entries are read into the new element
                if (value.getType() == JsonValue.TYPE_OBJECT) {
                    obj.read((JsonObject) value);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * The default JSON hooks add nothing and return null; toString and toBlankString ignore the
     * return value and render the JsonObject they passed in.
     */
    public JsonObject write(JsonObject json) {
        return null;
    }

    public JsonObject read(JsonObject json) {
        return null;
    }

    /**
     * Ignores read's return value and always returns the new object.
     */
    public T readObject(JsonObject json) {
        T obj = newObject();
        obj.read(json);
        return obj;
    }

    /**
     * Clamps idx into 0..length and shifts later entries right. For a 3-entry list, idx 5 appends
     * at index 3 and idx -1 inserts at index 0. A null or empty list yields a one-element array
     * whatever idx is.
     */
    public T[] add(T[] list, int idx, T data) {
        if (list == null || list.length < 1) {
            T[] ret = newArray(1);
            ret[0] = data;
            return ret;
        }

        /** 加中间 */
        if (idx < 0) {
            idx = 0;
        }
        if (idx > list.length) {
            idx = list.length;
        }
        T[] ret = newArray(list.length + 1);
        System.arraycopy(list, 0, ret, 0, idx);
        System.arraycopy(list, idx, ret, idx + 1, list.length - idx);
        ret[idx] = data;
        return ret;
    }

    /**
     * The default reports no match.
     */
    public boolean idEqual(String toId) {
        return false;
    }

    /**
     * Reads writeSaveableArray's layout. The count must be positive and smaller than
     * in.available(): a count of 10 with 4 bytes left returns null, and so does a count of 0. If
     * an element fails, the loop stops and the array is returned with null trailing slots.
     */
    public T[] readArray(DataInput in) {
        if (in != null) {
            try {
                int num = in.readInt();
                if (num > 0 && num < in.available()) {
                    T[] list = newArray(num);
                    for (int j = 0; j < num; j++) {
                        T obj = readObject(in);
                        if (obj == null) {
                            break;
                        } else {
                            list[j] = obj;
                        }
                    }
                    return list;
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Collects elements until readObject returns null, so a truncated element silently ends the
     * array. A thrown Throwable discards everything gathered so far and returns null.
     */
    public T[] readArrayNoSize(DataInput in) {
        if (in != null) {
            try {
                ArrayList<T> list = new ArrayList<>();
                while (true) {
                    T obj = readObject(in);
                    if (obj == null) {
                        return list.toArray(newArray(list.size()));
                    } else {
                        list.add(obj);
                    }
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    public T[] readArrayNoSize(DataInput in, int minVersion) {
        if (in != null) {
            try {
                ArrayList<T> list = new ArrayList<>();
                while (true) {
                    T obj = readObject(in, minVersion);
                    if (obj == null) {
                        return list.toArray(newArray(list.size()));
                    } else {
                        list.add(obj);
                    }
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * The count comes from the caller, not the stream. An element failure returns the array early
     * with the remaining slots null, and a count of zero or less returns null.
     */
    public T[] readArray(DataInput in, int minVersion, int num) {
        if (in != null && num > 0) {
            try {
                T[] list = newArray(num);
                for (int j = 0; j < num; j++) {
                    T obj = readObject(in, minVersion);
                    if (obj == null) {
                        return list;
                    } else {
                        list[j] = obj;
                    }
                }
                return list;
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Versioned form of readArray(DataInput), with the same count guard.
     */
    public T[] readArray(DataInput in, int minVersion) {
        if (in != null) {
            try {
                int num = in.readInt();
                if (num > 0 && num < in.available()) {
                    T[] list = newArray(num);
                    for (int j = 0; j < num; j++) {
                        T obj = readObject(in, minVersion);
                        if (obj == null) {
                            break;
                        } else {
                            list[j] = obj;
                        }
                    }
                    return list;
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Unlike readArray, a stored count of 0 yields an empty array instead of null, so an empty
     * array written by writeSaveableArray reads back as empty; a negative count still yields null.
     */
    public T[] readArrayWithEmpty(DataInput in, int minVersion) {
        if (in != null) {
            try {
                int num = in.readInt();
                if (num == 0 || (num > 0 && num < in.available())) {
                    T[] list = newArray(num);
                    for (int j = 0; j < num; j++) {
                        T obj = readObject(in, minVersion);
                        if (obj == null) {
                            break;
                        } else {
                            list[j] = obj;
                        }
                    }
                    return list;
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Writes the body with no prefix into a pooled buffer, gzips it into a second pooled buffer
     * and Base64-encodes the result. A write failure is logged and the partial stream is still
     * encoded.
     */
    public String toBase64() {
        AccessOut ao = AccessOut.getFromPool();
        AccessOut input = AccessOut.getFromPool();
        try {
            write(ao);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        try {
            return Base64.encodeBytes(Gzip.encrypt(input, ao).getBuf());
        } finally {
            IOUtils.close(ao);
            IOUtils.close(input);
        }
    }

    /**
     * The version only guides writing and is not stored in the output.
     */
    public String toBase64(int minVersion) {
        AccessOut ao = AccessOut.getFromPool();
        AccessOut input = AccessOut.getFromPool();
        try {
            write(ao, minVersion);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        try {
            return Base64.encodeBytes(Gzip.encrypt(input, ao).getBuf());
        } finally {
            IOUtils.close(ao);
            IOUtils.close(input);
        }
    }

    /**
     * Stores the version as a leading int before the body, which is the layout
     * readObjectWithVersion expects.
     */
    public String toBase64WithVersion(int version) {
        AccessOut ao = AccessOut.getFromPool();
        AccessOut input = AccessOut.getFromPool();
        try {
            ao.writeInt(version);
            write(ao, version);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        try {
            return Base64.encodeBytes(Gzip.encrypt(input, ao).getBuf());
        } finally {
            IOUtils.close(ao);
            IOUtils.close(input);
        }
    }

    /**
     * The buffer is newly allocated rather than pooled, and this method does not close it, so the
     * caller owns it.
     */
    public AccessOut toAo() {
        AccessOut ao = new AccessOut(128);
        try {
            write(ao);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return ao;
    }

    public byte[] toData() {
        return toAo().toByteArray();
    }

    /**
     * Reads a bare body with no presence byte or version prefix; a failed decode returns null.
     */
    public T readBase64(String base64) {
        AccessOut in = IOTool.base64ToInput(base64);
        if (in != null) {
            try {
                return readObject(in);
            } finally {
                IOUtils.close(in);
            }
        } else {
            IOUtils.close(in);
            return null;
        }
    }

    public T readBase64(String base64, int minVersion) {
        AccessOut in = IOTool.base64ToInput(base64);
        if (in != null) {
            try {
                return readObject(in, minVersion);
            } finally {
                IOUtils.close(in);
            }
        } else {
            IOUtils.close(in);
            return null;
        }
    }

    /**
     * Deep copy by round trip: the same pooled AccessOut is written and then read back as a
     * DataInput. The copy holds only what write serializes, and a failed write can make the result
     * null.
     */
    public T copy() {
        AccessOut data = AccessOut.getFromPool();
        try {
            write(data);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }

        try {
            return readObject(data);
        } finally {
            IOUtils.close(data);
        }
    }

    public AccessOut toAo(int minVersion) {
        AccessOut ao = new AccessOut(128);
        try {
            write(ao, minVersion);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return ao;
    }

    public AccessOut toAoWithVersion(int version) {
        AccessOut ao = new AccessOut(128);
        try {
            ao.writeInt(version);
            write(ao, version);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        return ao;
    }

    /**
     * Copies the entries before and after index into an array one slot shorter. For length 4 and
     * index 1, slot 0 is kept and slots 2–3 move to 1–2. Lists with fewer than two entries return
     * null, so removing the last entry gives null rather than an empty array.
     */
    public T[] del(T[] list, int index) {
        if (list == null || list.length < 2) {
            return null;
        }
        T[] ret = newArray(list.length - 1);
        System.arraycopy(list, 0, ret, 0, index);
        System.arraycopy(list, index + 1, ret, index, ret.length - index);
        return ret;
    }

    /**
     * Matches by identity and removes only the first occurrence; if src is absent, the same array
     * object is returned.
     */
    public T[] del(T[] list, T src) {
        if (list == null) {
            return null;
        }

        int size = list.length;
        for (int i = 0; i < size; i++) {
            if (list[i] == src) {
                return del(list, i);
            }
        }
        return list;
    }

    /**
     * Unlike copy, overwrites this instance: src is written to a pooled buffer and read back into
     * this. Returns read's result, or false for a null src.
     */
    public boolean copyData(T src) {
        if (src != null) {
            AccessOut ao = AccessOut.getFromPool();
            try {
                src.write(ao);
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            }

            try {
                return read(ao);
            } finally {
                IOUtils.close(ao);
            }
        } else {
            return false;
        }
    }

    public static void freeSaveableList(ArrayList<?> list) {
    }

    /**
     * Clears the list first, then applies readArray's count guard. Returns true even when the
     * count is rejected or reading stops early; false only for a null argument or a thrown
     * exception.
     */
    public boolean readList(ArrayList<T> list, DataInput in) {
        try {
            if (in != null && list != null) {
                list.clear();
                int num = in.readInt();
                if (num > 0 && num < in.available()) {
                    for (int j = 0; j < num; j++) {
                        T obj = readObject(in);
                        if (obj == null) {
                            break;
                        } else {
                            list.add(obj);
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean readList(ArrayList<T> list, DataInput in, int minVersion) {
        try {
            if (in != null && list != null) {
                list.clear();
                int num = in.readInt();
                if (num > 0 && num < in.available()) {
                    for (int j = 0; j < num; j++) {
                        T obj = readObject(in, minVersion);
                        if (obj == null) {
                            break;
                        } else {
                            list.add(obj);
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Renders the JSON filled in by write(JsonObject), which gets no fields unless a subclass
     * overrides the hook.
     */
    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        this.write(json);
        return json.toString();
    }

    /**
     * Same JSON as toString, rendered by JsonObject.toBlankString with a space character and the
     * arguments 0 and 4.
     */
    public String toBlankString() {
        JsonObject json = new JsonObject();
        this.write(json);
        return json.toBlankString(' ', 0, 4);
    }

    /**
     * Returns the same array when it holds no nulls; otherwise a new array keeps the non-null
     * entries in order, so [a, null, b] becomes [a, b]. An all-null array becomes an empty array,
     * unlike delAll, which returns null when nothing remains.
     */
    public T[] delNull(T[] data) {
        if (data == null) {
            return null;
        }
        int len = data.length;
        int realNum = len;
        for (int i = 0; i < len; i++) {
            if (data[i] == null) {
                realNum--;
            }
        }
        if (realNum == len) {
            return data;
        }
        T[] ret = newArray(realNum);
        for (int i = 0, count = 0; i < len && count < realNum; i++) {
            if (data[i] != null) {
                ret[count] = data[i];
                count++;
            }
        }
        return ret;
    }

    /**
     * Removes every entry identical to src, so a null src strips out the nulls. Returns the input
     * unchanged when src is absent, and null when every entry matches, as with [a, a] and src a.
     */
    public T[] delAll(T[] data, T src) {
        if (data == null) {
            return null;
        }
        int len = data.length;
        int realNum = len;
        for (int i = 0; i < len; i++) {
            if (data[i] == src) {
                realNum--;
            }
        }
        if (realNum == len) {
            return data;
        }
        if (realNum <= 0) {
            return null;
        }
        T[] ret = newArray(realNum);
        for (int i = 0, count = 0; i < len; i++) {
            if (data[i] != src) {
                ret[count] = data[i];
                count++;
            }
        }
        return ret;
    }

    /**
     * Deep-copies by a writeSaveableArray and readArray round trip, so nulls are dropped and the
     * copy can be shorter. An array of only nulls writes count 0, which readArray turns into null.
     */
    public T[] copyArray(T[] list) {
        if (list == null) {
            return null;
        }
        if (list.length < 1) {
            return newArray(0);
        }
        AccessOut ao = AccessOut.getFromPool();
        try {
            writeSaveableArray(ao, list);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
        try {
            return readArray(ao);
        } finally {
            IOUtils.close(ao);
        }
    }

}
