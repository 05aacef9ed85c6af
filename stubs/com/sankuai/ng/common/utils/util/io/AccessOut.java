// Stand-in for the Sankuai NG utils' AccessOut: a growing byte buffer written and read in DataOutputStream's
// big-endian format (modified UTF-8 strings).
package com.sankuai.ng.common.utils.util.io;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Arrays;

public class AccessOut extends OutputStream implements DataInput, DataOutput, Closeable {
    private byte[] buf;
    private int count;
    private int pos;

    public AccessOut(int capacity) {
        buf = new byte[Math.max(capacity, 16)];
    }

    /** A buffer holding the given bytes, to be read from the start. */
    public AccessOut(byte[] data) {
        setData(data);
    }

    /** A fresh empty buffer; closing it releases it. */
    public static AccessOut getFromPool() {
        return new AccessOut(256);
    }

    /** Replaces the content with the given bytes, to be read from the start. */
    public void setData(byte[] data) {
        buf = data == null ? new byte[0] : data;
        count = buf.length;
        pos = 0;
    }

    /** Empties the buffer. */
    public void reset() {
        count = 0;
        pos = 0;
    }

    /** The backing array; its first size() bytes are the content. */
    public byte[] getBuf() {
        return buf;
    }

    public int size() {
        return count;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    private void ensure(int extra) {
        if (count + extra > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + extra));
        }
    }

    // ---- writing ----

    @Override
    public void write(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    @Override
    public void writeBoolean(boolean v) {
        write(v ? 1 : 0);
    }

    @Override
    public void writeByte(int v) {
        write(v);
    }

    @Override
    public void writeShort(int v) {
        write(v >>> 8);
        write(v);
    }

    @Override
    public void writeChar(int v) {
        writeShort(v);
    }

    @Override
    public void writeInt(int v) {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }

    @Override
    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    @Override
    public void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeBytes(String s) {
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    @Override
    public void writeUTF(String s) throws IOException {
        int utfLen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            utfLen += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
        }
        if (utfLen > 65535) {
            throw new UTFDataFormatException("encoded string too long: " + utfLen + " bytes");
        }
        writeShort(utfLen);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x0001 && c <= 0x007F) {
                write(c);
            } else if (c > 0x07FF) {
                write(0xE0 | ((c >> 12) & 0x0F));
                write(0x80 | ((c >> 6) & 0x3F));
                write(0x80 | (c & 0x3F));
            } else {
                write(0xC0 | ((c >> 6) & 0x1F));
                write(0x80 | (c & 0x3F));
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    // ---- reading ----

    @Override
    public int available() {
        return count - pos;
    }

    private int next() throws EOFException {
        if (pos >= count) {
            throw new EOFException();
        }
        return buf[pos++] & 0xFF;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        if (len > available()) {
            throw new EOFException();
        }
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
    }

    @Override
    public int skipBytes(int n) {
        int skipped = Math.max(0, Math.min(n, available()));
        pos += skipped;
        return skipped;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return next() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return (byte) next();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return next();
    }

    @Override
    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return (next() << 8) | next();
    }

    @Override
    public char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    @Override
    public int readInt() throws IOException {
        return (next() << 24) | (next() << 16) | (next() << 8) | next();
    }

    @Override
    public long readLong() throws IOException {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public String readLine() throws IOException {
        if (available() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        while (available() > 0) {
            int c = next();
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    @Override
    public String readUTF() throws IOException {
        int len = readUnsignedShort();
        if (len > available()) {
            throw new EOFException();
        }
        String s = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(buf, pos - 2, len + 2)));
        pos += len;
        return s;
    }
}
