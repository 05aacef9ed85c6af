// Stand-in for the Dianping archive library (com.dianping.archive): reads the archive that DPObject writes.
// Format: an object is 'O', its 16-bit type hash, then members ('M', 16-bit name hash, value) and 'Z';
// values are 'N' null, 'I' int, 'L' long, 'T'/'F' boolean, 'D' double, 'S' length + UTF-8, 'A' count + values.
package com.dianping.archive;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Unarchiver {
    static final byte OBJECT = 'O', MEMBER = 'M', END = 'Z', NULL = 'N', INT = 'I', LONG = 'L',
            TRUE = 'T', FALSE = 'F', DOUBLE = 'D', STRING = 'S', ARRAY = 'A';

    private final ByteBuffer in;

    public Unarchiver(byte[] archive) {
        this.in = ByteBuffer.wrap(archive);
    }

    private byte next() throws ArchiveException {
        try {
            return in.get();
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
    }

    private ArchiveException unexpected(byte tag, String wanted) {
        return new ArchiveException("expected " + wanted + " at " + (in.position() - 1) + ", found '" + (char) tag + "'");
    }

    /** The next member's 16-bit name hash, or 0 at the end of the object (the end mark is consumed). */
    public int readMemberHash16() throws ArchiveException {
        byte tag = next();
        if (tag == END) {
            return 0;
        }
        if (tag != MEMBER) {
            throw unexpected(tag, "member");
        }
        try {
            return in.getShort() & 0xFFFF;
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
    }

    private Number readNumber(String wanted) throws ArchiveException {
        byte tag = next();
        try {
            switch (tag) {
                case INT: return in.getInt();
                case LONG: return in.getLong();
                case DOUBLE: return in.getDouble();
                case NULL: return 0;
                default: throw unexpected(tag, wanted);
            }
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
    }

    public int readInt() throws ArchiveException {
        return readNumber("int").intValue();
    }

    public long readLong() throws ArchiveException {
        return readNumber("long").longValue();
    }

    public double readDouble() throws ArchiveException {
        return readNumber("double").doubleValue();
    }

    public boolean readBoolean() throws ArchiveException {
        byte tag = next();
        if (tag == TRUE) {
            return true;
        }
        if (tag == FALSE || tag == NULL) {
            return false;
        }
        throw unexpected(tag, "boolean");
    }

    public String readString() throws ArchiveException {
        byte tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != STRING) {
            throw unexpected(tag, "string");
        }
        try {
            byte[] b = new byte[in.getInt()];
            in.get(b);
            return new String(b, StandardCharsets.UTF_8);
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            throw new ArchiveException("bad string");
        }
    }

    /** Count of the array that starts here, or -1 for null. */
    private int readArrayStart() throws ArchiveException {
        byte tag = next();
        if (tag == NULL) {
            return -1;
        }
        if (tag != ARRAY) {
            throw unexpected(tag, "array");
        }
        try {
            int n = in.getInt();
            if (n < 0) {
                throw new ArchiveException("bad array length " + n);
            }
            return n;
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
    }

    public String[] readStringArray() throws ArchiveException {
        int n = readArrayStart();
        if (n < 0) {
            return null;
        }
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            a[i] = readString();
        }
        return a;
    }

    public int[] readIntArray() throws ArchiveException {
        int n = readArrayStart();
        if (n < 0) {
            return null;
        }
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = readInt();
        }
        return a;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        int n = readArrayStart();
        if (n < 0) {
            return null;
        }
        T[] a = factory.createArray(n);
        for (int i = 0; i < n; i++) {
            a[i] = readObject(factory);
        }
        return a;
    }

    /**
     * Reads an object: the factory makes the instance for the archived type and decodes its members;
     * an object of a type the factory does not make is skipped and gives null.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        byte tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != OBJECT) {
            throw unexpected(tag, "object");
        }
        int type;
        try {
            type = in.getShort() & 0xFFFF;
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
        T obj = factory.createInstance(type);
        if (obj == null) {
            skipMembers();
            return null;
        }
        if (!(obj instanceof Decoding)) {
            throw new ArchiveException(obj.getClass().getName() + " is not Decoding");
        }
        ((Decoding) obj).decode(this);
        return obj;
    }

    private void skipMembers() throws ArchiveException {
        while (readMemberHash16() > 0) {
            skipAnyObject();
        }
    }

    /** Skips one value of any kind (used for members a model does not know). */
    public void skipAnyObject() throws ArchiveException {
        byte tag = next();
        try {
            switch (tag) {
                case NULL:
                case TRUE:
                case FALSE:
                    return;
                case INT:
                    in.getInt();
                    return;
                case LONG:
                    in.getLong();
                    return;
                case DOUBLE:
                    in.getDouble();
                    return;
                case STRING:
                    int len = in.getInt();
                    if (len < 0 || len > in.remaining()) {
                        throw new ArchiveException("bad string");
                    }
                    in.position(in.position() + len);
                    return;
                case ARRAY:
                    in.position(in.position() - 1);
                    int n = readArrayStart();
                    for (int i = 0; i < n; i++) {
                        skipAnyObject();
                    }
                    return;
                case OBJECT:
                    in.getShort();
                    skipMembers();
                    return;
                default:
                    throw unexpected(tag, "value");
            }
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("archive ends early");
        }
    }
}
