/*
 * Works on the app's own storage: it makes named folders under the files folder, turns a picked
 * uri into a readable local path by copying its content into the cache folder, lists, copies and
 * deletes folder trees depth first, and hashes files. Byte copies go through FileUtil.copy, and
 * the methods share no state. Read and write failures come back as null, "", false, an empty list
 * or a log line rather than as exceptions.
 */
package com.dianping.horai.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.dianping.horai.base.initapplication.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own folders and whole-folder operations.
 */
public class FileUtils {

    /**
     * The folder dirName under the app's files folder, made if missing.
     */
    public static String getFilePath(String dirName) {
        File dir = new File(AppContext.getApplication().getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A readable file path for a picked uri: the path itself for file uris, else the content is
     * copied into the app's cache folder; null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // A uri with no scheme counts as a plain path, so "/sdcard/a.mp3" comes back unchanged.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = null;
        try {
            // Only the display name is asked for. A provider that throws or has no row leaves name
            // null, and the uri's last path segment is tried next.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            name = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            return null;
        }
        // getName keeps only the last part of the name, so a display name "a/b.mp3" is copied to
        // b.mp3 directly in the cache folder, replacing any file of that name there.
        File target = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // Some providers give no stream; that returns null, as an IOException while copying
            // does.
            if (in == null) {
                return null;
            }
            try {
                FileUtil.copy(in, target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * The paths of the files in dirPath, and of those in its sub-folders when recursive.
     */
    public static List<String> getAllFile(String dirPath, boolean recursive) {
        List<String> list = new ArrayList<>();
        if (dirPath == null) {
            return list;
        }
        // listFiles is null when dirPath is not a folder or can't be read, which gives an empty
        // list. Paths follow the order listFiles gives, with a sub-folder's files in that
        // sub-folder's place.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            } else if (recursive && file.isDirectory()) {
                list.addAll(getAllFile(file.getAbsolutePath(), true));
            }
        }
        return list;
    }

    /**
     * Copies every file of source into target (made as needed).
     */
    public static void copyDirectory(String source, String target) {
        File[] files = source == null ? null : new File(source).listFiles();
        if (files == null) {
            return;
        }
        File targetDir = new File(target);
        targetDir.mkdirs();
        for (File file : files) {
            File dest = new File(targetDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file.getAbsolutePath(), dest.getAbsolutePath());
                continue;
            }
            try {
                InputStream in = new FileInputStream(file);
                try {
                    FileUtil.copy(in, dest);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A file that fails is logged and skipped, and the remaining files are still
                // copied.
                android.util.Log.e("FileUtils", "copy " + file + " failed", e);
            }
        }
    }

    /**
     * Deletes the folder and all it holds; true when it is gone.
     */
    public static boolean deleteDirectory(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        return delete(new File(dirPath));
    }

    private static boolean delete(File file) {
        // A path that is already gone counts as deleted, so a missing folder gives true.
        if (!file.exists()) {
            return true;
        }
        // Children go first because File.delete removes only an empty folder. Their results are
        // ignored, but anything left behind makes this delete return false. For a plain file
        // listFiles is null, and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The lower-case hex MD5 of a file, or "" when it can't be read.
     */
    public static String getFileMD5(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(filePath);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff keeps each byte unsigned, giving two hex digits per byte and 32
                // characters for the 16-byte digest; 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null or missing path, gives "".
            return "";
        }
    }
}
