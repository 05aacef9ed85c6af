package com.dianping.titans.service;

import android.content.Context;

import com.dianping.nvnetwork.cache.MD5;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Files of the offline cache under the app's files folder: base/&lt;md5(scope)&gt;/&lt;cache key&gt; for
 * resources, base/&lt;md5(scope)&gt;/off-bundle/ for a scope's bundle and its patch, base/tmp/ for
 * resources waiting for a retry.
 */
final class FileUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String BASE_DIR = "knb_sw";
    private static final String TMP_DIR = "tmp";
    private static final String BUNDLE_DIR = "off-bundle";
    private static final String TMP_BUNDLE_INFO = "off-bundle-info";

    private FileUtil() {
    }

    static File getBaseDir() throws IOException {
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        if (manager == null) {
            throw new IllegalStateException("no manager");
        }
        Context context = manager.getContext();
        return mkdirs(new File(context.getFilesDir(), BASE_DIR));
    }

    static File getTmpDir() throws IOException {
        return mkdirs(new File(getBaseDir(), TMP_DIR));
    }

    /** The info of the resources in the tmp folder, by file name (its name starts with off-bundle-). */
    static File getTmpOffBundleInfoFile() throws IOException {
        return new File(getTmpDir(), TMP_BUNDLE_INFO);
    }

    /** The scope's folder (made when a file is written into it). */
    static File getScopeDir(String scope) throws IOException {
        return new File(getBaseDir(), MD5.getMD5(scope));
    }

    static File getOffBundleDir(String scope) throws IOException {
        return new File(getScopeDir(scope), BUNDLE_DIR);
    }

    static File getOffBundleFile(String scope) throws IOException {
        return new File(getOffBundleDir(scope), "bundle.zip");
    }

    static File getOffBundleDiffFile(String scope) throws IOException {
        return new File(getOffBundleDir(scope), "bundle.diff");
    }

    static File getOffBundlePatchedFile(String scope) throws IOException {
        return new File(getOffBundleDir(scope), "bundle.patched");
    }

    /** The file name of a resource: md5 of its URL without fragment (and without query if noQuery). */
    static String getCacheKey(String url, boolean noQuery) {
        if (url == null) {
            url = "";
        }
        if (noQuery) {
            url = UriUtil.clearQueryAndFragment(url);
        } else {
            int fragment = url.indexOf('#');
            if (fragment >= 0) {
                url = url.substring(0, fragment);
            }
        }
        return MD5.getMD5(url);
    }

    /** Bytes of a file, or of all files under a folder; 0 when missing. */
    static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a folder with everything in it. */
    static void deleteFileForce(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileForce(child);
                }
            }
        }
        file.delete();
    }

    static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), UTF_8);
        } finally {
            Util.closeCloseable(in);
        }
    }

    static void writeFile(File file, String text) throws IOException {
        OutputStream out = open(file);
        try {
            out.write(text == null ? new byte[0] : text.getBytes(UTF_8));
        } finally {
            Util.closeCloseable(out);
        }
    }

    /** Writes the whole stream into the file (replacing it) and closes the stream. */
    static void writeFileWithClose(File file, InputStream stream) throws IOException {
        try {
            OutputStream out = open(file);
            try {
                copy(stream, out);
            } finally {
                Util.closeCloseable(out);
            }
        } finally {
            Util.closeCloseable(stream);
        }
    }

    private static OutputStream open(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        return new FileOutputStream(file);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static File mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("can't make " + dir);
        }
        return dir;
    }
}
