// Stand-in for the Dianping util library (com.dianping.util): whole-file read and write that log failures instead of throwing.
package com.dianping.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    /** The file's bytes, or an empty array when it can't be read. */
    public static byte[] getBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            android.util.Log.w("FileUtils", "can't read " + file, e);
            return new byte[0];
        }
    }

    /** Replaces the file's content with the text (UTF-8); false when it can't be written. */
    public static boolean writeFile(File file, String content) {
        if (file == null) {
            return false;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.write(file.toPath(), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            android.util.Log.w("FileUtils", "can't write " + file, e);
            return false;
        }
    }
}
