/*
 * Frames RC4-encrypted log lines and reads them back. encodeLog turns one line into a record made
 * of a 4-byte big-endian length and then that many encrypted bytes, and ELogImpl appends such
 * records to a file. decodeFile and decodeFileByLine walk a file of these records, decrypt each
 * with the same key and write the plain text to another file. The first loads the whole file into
 * memory; the second reads one record at a time at explicit offsets.
 */
package com.sankuai.ng.common.log.elog;

import com.sankuai.ng.common.cipher.rc4.RC4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class RC4Util {

    private RC4Util(){
    }

    public static ByteBuffer encodeLog(String src, String entryKey){
        byte[] encodedBytes = RC4.encry_RC4_byte(src, entryKey);
        // Example: 10 encrypted bytes give a 14-byte buffer holding 0, 0, 0, 10 and then the data,
        // with ByteBuffer's default big-endian order.
        ByteBuffer dest = ByteBuffer.allocate(encodedBytes.length + 4);
        dest.putInt(encodedBytes.length);
        dest.put(encodedBytes);
        ((Buffer) dest).flip();
        // After the flip, position is 0 and limit is the record length, so a channel write sends
        // the whole record.
        return dest;
    }

    public static void decodeFile(File src, File dst, String entryKey){
        FileChannel inputChannel = null;
        BufferedWriter  bufferdWriter = null;
        try {
            inputChannel = new FileInputStream(src).getChannel();
            bufferdWriter = new BufferedWriter(new FileWriter(dst));
            // The whole file goes into one buffer sized by its length, so it must fit in an int
            // and in memory.
            ByteBuffer buffer = ByteBuffer.allocate((int) src.length());
            inputChannel.read(buffer);
            ((Buffer) buffer).position(0);
            // Each pass reads a length and then that many bytes, so the file must be a run of
            // complete records; a truncated last record makes getInt or get throw
            // BufferUnderflowException.
            while (buffer.remaining() > 0) {
                byte[] src_content = new byte[buffer.getInt()];
                buffer.get(src_content);
                String tmp = new String(RC4.decry_RC4(src_content, entryKey, true));
                bufferdWriter.write(tmp);
            }
            bufferdWriter.flush();
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferdWriter != null) {
                try {
                    bufferdWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void decodeFileByLine(File inputFile, File outputFile, String entryKey){
        FileChannel inputChannel = null;
        BufferedWriter  bufferdWriter = null;
        ByteBuffer metaBuffer = ByteBuffer.allocate(4);
        try {
            inputChannel = new FileInputStream(inputFile).getChannel();
            bufferdWriter = new BufferedWriter(new FileWriter(outputFile));
            long offset = 0;
            // Reads by absolute position, so memory holds one record at a time; a record of length
            // 10 at offset 0 moves offset to 4 and then to 14, the start of the next record.
            while (offset < inputChannel.size()) {
                metaBuffer = ByteBuffer.allocate(4);
                // A positional read leaves the channel's own position unchanged, which is why
                // offset is tracked by hand.
                inputChannel.read(metaBuffer, offset);
                ((Buffer) metaBuffer).position(0);
                int len = metaBuffer.getInt();
                offset += 4;
                ((Buffer) metaBuffer).clear();
                ByteBuffer buffer = ByteBuffer.allocate(len);
                inputChannel.read(buffer, offset);
                offset += len;
                byte[] src_content = new byte[len];
                ((Buffer) buffer).position(0);
                buffer.get(src_content);
                // Each record is decrypted on its own with the same key, matching encodeLog
                // encrypting one line per record.
                String tmp = new String(RC4.decry_RC4(src_content, entryKey, true));
                bufferdWriter.write(tmp);
                ((Buffer) buffer).clear();
            }
            bufferdWriter.flush();
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferdWriter != null) {
                try {
                    bufferdWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
