/*
 * Static helpers that resolve app storage locations through CIPStorageCenter and do simple text
 * and binary file I/O. The location helpers need MapFoundation.mapContext() and return null until
 * it is set. Directories they resolve are created on demand. The file helpers read and append
 * text, copy bytes, and measure and format sizes; they print or log I/O errors instead of throwing
 * them.
 */
package com.sankuai.meituan.mapfoundation.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class Storage {

    /**
     * Resolves subDir under an empty root dir. isUserStorage chooses between the user and non-user
     * storage configs.
     */
    public static File getRootFile(String subDir, boolean isUserStorage) {
        if (MapFoundation.mapContext() == null) {
            return null;
        }
        final String rootDir = "";
        final CIPStorageConfig cipStorageConfig;
        if (isUserStorage) {
            cipStorageConfig = CIPStorageConfig.CONFIG_USER_STORAGE;
        } else {
            cipStorageConfig = CIPStorageConfig.CONFIG_NON_USER_STORAGE;
        }
        File rootFile = CIPStorageCenter.requestFilePath(MapFoundation.mapContext(), subDir, rootDir, cipStorageConfig);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;
    }

    /**
     * Uses the same mode value that the overload below uses for every mode other than
     * MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPreferences(String fileName) {
        if (MapFoundation.mapContext() == null) {
            return null;
        }
        return CIPStorageCenter.instance(MapFoundation.mapContext(),fileName,2).asSharedPreferences();
    }

    public static SharedPreferences getSharedPreferences(String fileName,int mode) {
        if (MapFoundation.mapContext() == null) {
            return null;
        }
        // Only MODE_PRIVATE selects 1; any other value, including unknown ones, falls through to
        // 2.
        if(mode == StorageConfiguration.MODE_PRIVATE) {
            return CIPStorageCenter.instance(MapFoundation.mapContext(),fileName,1).asSharedPreferences();
        }
        return CIPStorageCenter.instance(MapFoundation.mapContext(),fileName,2).asSharedPreferences();
    }

    /**
     * Unlike getRootFile, the caller's mainFolder is passed as the root dir argument, and the
     * returned path itself is created as a directory.
     */
    public static File requestFileFolder(String fileRelativePath, String mainFolder, boolean isUserStorage) {
        if (MapFoundation.mapContext() == null) {
            return null;
        }
        final CIPStorageConfig cipStorageConfig;
        if(isUserStorage) {
            cipStorageConfig = CIPStorageConfig.CONFIG_USER_STORAGE;
        }else {
            cipStorageConfig = CIPStorageConfig.CONFIG_NON_USER_STORAGE;
        }

        File file = CIPStorageCenter.requestFilePath(MapFoundation.mapContext(), fileRelativePath, mainFolder, cipStorageConfig);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * fileRelativePath resolves a directory, and mainFolder becomes a child of it. Only the parent
     * is created, so the result may not exist yet. For example, ("a", "b.txt") gives the root for
     * "a" plus "/b.txt".
     */
    public static File requestFile(String fileRelativePath, String mainFolder, boolean isUserStorage) {
        File rootFile = getRootFile(fileRelativePath, isUserStorage);
        if (rootFile == null) {
            return null;
        }
        File fileStore = new File(rootFile, mainFolder);
        if (fileStore.getParentFile() != null && !fileStore.getParentFile().exists()) {
            fileStore.getParentFile().mkdirs();
        }
        return fileStore;
    }

    public static File requestExternalFile(String fileRelativePath, String mainFolder) {
        if (MapFoundation.mapContext() == null) {
            return null;
        }
        final String rootDir = "";
        File rootFile = CIPStorageCenter.requestExternalFilePath(MapFoundation.mapContext(), fileRelativePath, rootDir);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        return new File(rootFile, mainFolder);
    }

    /**
     * A file that does not exist counts as deleted and returns true.
     */
    public static boolean delete(File file) {
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public static String readFile(File stored) {
        if (stored == null) {
            return "";
        }
        try (final BufferedReader br = new BufferedReader(new FileReader(stored))) {
            StringBuilder result = new StringBuilder();
            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                result.append(sCurrentLine).append("\n");
            }
            // Each line gets "\n" appended and the final one is removed; a file holding "x\ny\n"
            // reads back as "x\ny".
            if (result.length() > 1) {
                result.delete(result.length() - 1, result.length());
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void writeContentToFile(File stored, String content) {
        writeContentToFile(stored, content, false);
    }

    public static void writeLineContentToFile(File stored, String content) {
        writeContentToFile(stored, content, true);
    }

    /**
     * FileWriter is opened in append mode, so both public variants add to the end of the file
     * rather than overwrite it. A null file is ignored, and a missing parent directory is created
     * first.
     */
    private static void writeContentToFile(File stored, String content, boolean newLine) {
        if (stored == null) {
            return;
        }
        if (stored.getParentFile() != null) {
            if (!stored.getParentFile().exists()) {
                stored.getParentFile().mkdirs();
            }
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(stored, true))) {
            writer.write(content);
            if (newLine) {
                writer.write("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites the target. Returns false on any exception during the
     * copy and true otherwise. Both streams are closed in finally, and close errors are logged
     * without changing the result.
     */
    public static boolean copyFile(File source, File targetFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File targetParent = targetFile.getParentFile();
            if (targetParent != null && !targetParent.exists()) {
                targetParent.mkdirs();
            }
            is = new FileInputStream(source);
            os = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Log.e("MapFoundation", e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e("MapFoundation", e.getLocalizedMessage());
            }
        }
        return true;
    }

    /**
     * Returns bytes as a double. For a directory it sums the sizes of all its children
     * recursively. A missing path gives 0, and errors are swallowed, leaving whatever was summed
     * so far.
     */
    public static double getFileSize(File file) {
        FileChannel fc = null;
        double size = 0.00;
        if (file.exists()) {
            try {
                if (file.isDirectory()) { //是文件夹 递归调用
                    for (File f : file.listFiles()) {
                        size += Storage.getFileSize(f);
                    }
                }

                if (file.isFile()) { //如果是文件
                    fc = new FileInputStream(file).getChannel();
                    size = fc.size(); //直接获取文件大小
                }
            } catch (final Exception exception) {
                // 无视
            } finally {
                try {
                    if (fc != null) {
                        fc.close();
                    }
                } catch (Exception err) {
                    /* ignore */
                }
            }
        }
        return size;
    }

    /**
     * Divides by 1024 up to three times while the value is above 1024, keeping at most two
     * decimals. 1536 gives "1.5 KB", 1024 stays "1024 byte", and 3145728 gives "3 MB".
     */
    public static String formatFileSize(double size) {
        String unit = "byte";
        if (size > 1024) {
            size = size / 1024.0;
            unit = "KB";
        }
        if (size > 1024) {
            size = size / 1024.0;
            unit = "MB";
        }
        if (size > 1024) {
            size = size / 1024.0;
            unit = "GB";
        }

        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(size) + " " + unit;
    }
}
