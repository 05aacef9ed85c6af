// Stand-in for the Dianping archive library (com.dianping.archive): a typed bag of named members that models
// write with edit()/put*/generate() and read back with decodeToObject(), through the archive format of Unarchiver.
package com.dianping.archive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DPObject {

    /** 16-bit hash of a member or class name: String.hashCode() with its high half folded onto its low half. */
    static int hash16(String name) {
        int h = name.hashCode();
        return (h ^ (h >>> 16)) & 0xFFFF;
    }

    private final String className;
    /** Members by the 16-bit hash of their name, in the order they were put. */
    private final LinkedHashMap<Integer, Object> members;

    public DPObject(String className) {
        this(className, new LinkedHashMap<Integer, Object>());
    }

    private DPObject(String className, LinkedHashMap<Integer, Object> members) {
        this.className = className;
        this.members = members;
    }

    public Editor edit() {
        return new Editor(className, new LinkedHashMap<>(members));
    }

    private Object member(String name) {
        return members.get(hash16(name));
    }

    public int getInt(String name) {
        Object v = member(name);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String name) {
        Object v = member(name);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public boolean getBoolean(String name) {
        Object v = member(name);
        return v instanceof Boolean && (Boolean) v;
    }

    public String getString(String name) {
        Object v = member(name);
        return v instanceof String ? (String) v : null;
    }

    public DPObject getObject(String name) {
        Object v = member(name);
        return v instanceof DPObject ? (DPObject) v : null;
    }

    public DPObject[] getArray(String name) {
        Object v = member(name);
        return v instanceof DPObject[] ? (DPObject[]) v : null;
    }

    /** Archives this object and hands the archive to the factory's model (null if the factory makes no model of this type). */
    public <T> T decodeToObject(DecodingFactory<T> factory) throws ArchiveException {
        return new Unarchiver(toArchive()).readObject(factory);
    }

    byte[] toArchive() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeObject(out, this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeObject(DataOutputStream out, DPObject obj) throws IOException {
        out.writeByte(Unarchiver.OBJECT);
        out.writeShort(hash16(obj.className == null ? "" : obj.className));
        for (Map.Entry<Integer, Object> e : obj.members.entrySet()) {
            out.writeByte(Unarchiver.MEMBER);
            out.writeShort(e.getKey());
            writeValue(out, e.getValue());
        }
        out.writeByte(Unarchiver.END);
    }

    private static void writeValue(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(Unarchiver.NULL);
        } else if (v instanceof Integer) {
            out.writeByte(Unarchiver.INT);
            out.writeInt((Integer) v);
        } else if (v instanceof Long) {
            out.writeByte(Unarchiver.LONG);
            out.writeLong((Long) v);
        } else if (v instanceof Boolean) {
            out.writeByte((Boolean) v ? Unarchiver.TRUE : Unarchiver.FALSE);
        } else if (v instanceof Double) {
            out.writeByte(Unarchiver.DOUBLE);
            out.writeDouble((Double) v);
        } else if (v instanceof String) {
            byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
            out.writeByte(Unarchiver.STRING);
            out.writeInt(b.length);
            out.write(b);
        } else if (v instanceof DPObject) {
            writeObject(out, (DPObject) v);
        } else if (v instanceof Object[]) {
            Object[] a = (Object[]) v;
            out.writeByte(Unarchiver.ARRAY);
            out.writeInt(a.length);
            for (Object o : a) {
                writeValue(out, o);
            }
        } else if (v instanceof int[]) {
            int[] a = (int[]) v;
            out.writeByte(Unarchiver.ARRAY);
            out.writeInt(a.length);
            for (int i : a) {
                writeValue(out, i);
            }
        } else {
            throw new IllegalArgumentException("not archivable: " + v.getClass());
        }
    }

    @Override
    public String toString() {
        return "DPObject(" + className + ")" + members;
    }

    public static class Editor {
        private final String className;
        private final LinkedHashMap<Integer, Object> members;

        Editor(String className, LinkedHashMap<Integer, Object> members) {
            this.className = className;
            this.members = members;
        }

        private Editor put(String name, Object value) {
            members.put(hash16(name), value);
            return this;
        }

        public Editor putInt(String name, int value) {
            return put(name, value);
        }

        public Editor putLong(String name, long value) {
            return put(name, value);
        }

        public Editor putBoolean(String name, boolean value) {
            return put(name, value);
        }

        public Editor putDouble(String name, double value) {
            return put(name, value);
        }

        public Editor putString(String name, String value) {
            return put(name, value);
        }

        public Editor putObject(String name, DPObject value) {
            return put(name, value);
        }

        public Editor putArray(String name, DPObject[] value) {
            return put(name, value);
        }

        public Editor putStringArray(String name, String[] value) {
            return put(name, value);
        }

        public Editor putIntArray(String name, int[] value) {
            return put(name, value);
        }

        public DPObject generate() {
            return new DPObject(className, new LinkedHashMap<>(members));
        }
    }
}
