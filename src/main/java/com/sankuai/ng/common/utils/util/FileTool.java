/*
 * Static helpers read and write whole or partial files as byte arrays, strings or streams, delete
 * and recreate directory trees, compute relative paths and build FileTree snapshots of a
 * directory. Most byte-array reads go through doReadFully, which fills a buffer sized from
 * file.length() by way of readFully and swallows read errors. The string and copy helpers sit on
 * top of readFile(File) and the truncating writeFile. Temporary files share static state:
 * setTmpDir sets the directory and deletes every file recorded by createTmpFile since the previous
 * call, and createTmpFile relies on that directory already being set.
 */
package com.sankuai.ng.common.utils.util;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.commonutils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

/**
 * 文件操作工具
 * 
 */
public class FileTool {
    private static final String TAG = "FileTool";
    
    /**
     * 读文件
     * 
     * @param file 文件句柄
     * @param pos 文件偏移位置, 默认 0
     * @param size 文件后面大小, 默认文件结尾
     * @return
     * @throws IOException
     */
    public static byte[] readFile(File file, long pos, int size) throws IOException {
        // Returns null when file is not a regular file, which covers a missing path and a
        // directory.
        if (file.isFile()) {
            long maxLen = file.length();
            // A negative offset is treated as 0.
            if (pos < 0)
                pos = 0;
            // A non-positive size asks for every byte from pos to the end of the file.
            if (size <= 0)
                size = (int) (maxLen - pos);
            else if (size > maxLen - pos)
                size = (int) (maxLen - pos);
            // Worked example for a 100-byte file: pos 30 with size 0 or 200 gives 70. pos 150
            // gives -50, which is clamped here to 0, so an empty array comes back.
            if (size < 0)
                size = 0;
            byte[] buf = new byte[size];
            // Offset 0 uses the plain stream path and any other offset seeks with
            // RandomAccessFile. In both paths read errors are caught, so the array may come back
            // only partly filled, with zeros after the last byte read.
            if (size > 0)
                if (pos == 0)
                    doReadFully(buf, file);
                else {
                    RandomAccessFile rf = new RandomAccessFile(file, "r");
                    try {
                        rf.seek(pos);
                        rf.readFully(buf);
                    } catch (Throwable e) {
                        
                    } finally {
                        IOUtils.close(rf);
                    }
                }
            return buf;
        }
        return null;
    }
    
    /**
     * Allocates the whole file length at once, cast to int, and returns null for anything that is
     * not a regular file.
     */
    public static byte[] readFile(File file) throws IOException {
        if (file.isFile()) {
            byte[] buf = new byte[(int) file.length()];
            doReadFully(buf, file);
            return buf;
        }
        return null;
    }
    
    /**
     * Shared by the byte-array readers. It opens the file, fills buff through readFully and always
     * closes the stream. Open or read failures are swallowed, leaving buff partly or wholly zero.
     */
    private static void doReadFully(byte[] buff, File file) {
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            readFully(fs, buff);
        } catch (Exception e) {
        } finally {
            IOUtils.close(fs);
        }
    }
    
    /**
     * 读取部分文件内容, 如果文件大小小于maxSize，返回整个文件内容
     * 
     * @param file
     * @param maxSize
     * @return
     * @throws IOException
     */
    public static byte[] readFile(File file, int maxSize) throws IOException {
        if (file.isFile()) {
            byte[] buf;
            // A length above Integer.MAX_VALUE cannot be cast to int, so the buffer is just
            // maxSize. Otherwise it is the smaller of the length and maxSize, e.g. 500 bytes for a
            // 500-byte file with maxSize 1024.
            if (file.length() > Integer.MAX_VALUE)
                buf = new byte[maxSize];
            else
                buf = new byte[Math.min((int) file.length(), maxSize)];
            // Only the first buf.length bytes of the file are read.
            doReadFully(buf, file);
            return buf;
        }
        return null;
    }
    
    public static byte[] readFile(String path) throws IOException {
        return readFile(new File(path));
    }
    
    /**
     * Wraps the whole file in an AccessOut. Returns null when the path is not a regular file, and
     * also when reading throws, in which case the throwable is logged.
     */
    public static AccessOut readFileAsInput(String path) {
        try {
            byte[] buff = readFile(new File(path));
            if (buff != null) {
                return new AccessOut(buff);
            }
        } catch (Throwable e) {
        	LogHelper.e(TAG,e);
        }
        return null;
    }
    
    /**
     * 读文件.
     * 
     * @param file 文件句柄
     * @param out 输出流
     * @param sizeread 读取长度
     * @return
     * @throws IOException
     */
    public static int readFile(File file, OutputStream out, int sizeread) throws IOException {
        // The stream is opened before the try, so a missing file throws FileNotFoundException to
        // the caller. out is never closed here.
        InputStream fs = new FileInputStream(file);
        byte[] buf = new byte[1024];
        int len;
        
        try {
            // Each read asks for at most the remaining count, so no more than sizeread bytes reach
            // out. The return value is what is still missing: asking for 3000 bytes of a 2000-byte
            // file copies 1024 and then 976 bytes, hits end of stream and returns 1000.
            while (sizeread > 0 && ((len = fs.read(buf, 0, Math.min(buf.length, sizeread))) > 0)) {
                out.write(buf, 0, len);
                sizeread -= len;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            IOUtils.close(fs);
        }
        return sizeread;
    }
    
    /**
     * Truncates any existing file. The last argument goes to write as a length counted from start,
     * not as an end index. Failures to open or write throw; write failures are logged first.
     */
    public static void writeFile(File file, byte[] buf, int start, int end) throws IOException {
        // Makes the file writable first so an existing read-only file can be overwritten.
        file.setWritable(true);
        FileOutputStream fs = new FileOutputStream(file);
        try {
            fs.write(buf, start, end);
        } catch (Exception e) {
        	LogHelper.e(TAG,e);
            if (e instanceof IOException)
                throw (IOException) e;
        } finally {
            IOUtils.close(fs);
        }
    }
    
    /**
     * Same steps as writeFile(File, byte[], int, int), but every failure, including opening the
     * file, is only logged, so the caller gets no signal that the write failed.
     */
    public static void writeFileSafe(File file, byte[] buf, int start, int end) {
        FileOutputStream fs = null;
        try {
            try {
                file.setWritable(true);
                fs = new FileOutputStream(file);
                fs.write(buf, start, end);
            } catch (Throwable e) {
            	LogHelper.e(TAG,e);
            }
        } finally {
            IOUtils.close(fs);
        }
    }
    
    /**
     * 将字节流强制读取完整, 尽量读取整个buf大小的数据
     * 
     * @param ind
     * @param buf
     * @return
     */
    public static boolean readFully(InputStream ind, byte[] buf) {
        // read counts the bytes still missing and start is the next free index, and a short read
        // just advances both. A 10-byte buffer filled by reads of 4 and then 6 bytes returns true
        // after two calls. End of stream before the buffer is full logs the missing count and
        // returns false.
        int read = buf.length;
        int start = 0;
        while (read > 0) {
            try {
                int count = ind.read(buf, start, read);
                if (count == -1) {
                	LogHelper.i(TAG,"readFully size="+read);
                    return false;
                }
                read -= count;
                start += count;
            } catch (Exception e) {
            	LogHelper.e(TAG,e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Seeded from the clock. Its values are added to the current time to vary temporary file
     * names.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private static String tmpDir;
    /**
     * Holds every file handed out by createTmpFile since the last setTmpDir, so the next setTmpDir
     * can delete them.
     */
    private static final ArrayList<File> tmpFiles = new ArrayList<File>(64);
    
    public static void setTmpDir(String dir) {
        // A trailing slash is added so createTmpFile can append a file name directly.
        if (!dir.endsWith("/"))
            dir += "/";
        File file = new File(dir);
        file.mkdirs();
        tmpDir = dir;
        
        // Walks backwards so that remove(i) does not shift entries still to be visited. Each entry
        // is dropped from the list even when deleting it fails.
        for (int i = tmpFiles.size() - 1; i >= 0; --i) {
            try {
                tmpFiles.get(i).delete();
            } catch (Throwable e) {
                LogHelper.e(TAG,e);
            }
            tmpFiles.remove(i);
        }
    }
    
    public static File createTmpFile(String suffix) {
        // The name is tmpDir, then the sum of the current milliseconds and a random value below
        // 100000, then suffix. The file is only recorded, not created on disk.
        File ret = new File(tmpDir + (System.currentTimeMillis() + random.nextInt(100000)) + suffix);
        tmpFiles.add(ret);
        return ret;
    }
    
    public static boolean writeFile(File file, InputStream in) throws IOException {
        // Returns false without touching the disk when either argument is null. Otherwise it
        // copies until read returns 0 or -1, then closes both in and the file stream, so in cannot
        // be reused afterwards.
        if (in == null || file == null)
            return false;
        FileOutputStream fs = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0)
                fs.write(buf, 0, len);
            return true;
        } catch (IOException e) {
            throw e;
        } finally {
            IOUtils.close(in);
            IOUtils.close(fs);
        }
    }
    
    /**
     * 读取部分或全部流 把输入流写到文件, 如果成功将流读完，则文件已经刷盘, 返回剩余字节大小, 0为成功全读完
     * 
     * @param file
     * @param in
     * @param size
     * @return 剩余未写入的字节数
     * @throws IOException
     */
    public static int writeFile(File file, InputStream in, int size) throws IOException {
        // Opening the stream truncates any existing file before anything is copied.
        FileOutputStream fs = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        try {
            // Copies at most size bytes in 1024-byte chunks and stops early when the stream ends.
            // For example, size 5000 from a 3000-byte stream writes 3000 bytes and returns 2000.
            while (size > 0 && ((len = in.read(buf, 0, Math.min(buf.length, size))) > 0)) {
                fs.write(buf, 0, len);
                size -= len;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                // The sync before close forces the written bytes to the device. Errors from sync
                // or close are ignored, and an IOException from the copy loop is still rethrown
                // after this block.
                fs.getFD().sync();
                IOUtils.close(fs);
            } catch (Exception e) {
                
            }
        }
        return size;
    }
    
    /**
     * 返回true表示全部文件删除
     * 
     * @param dir
     * @return
     */
    public static boolean clearDir(File dir) {
        // Removes everything inside dir but keeps dir itself. The mkdir call at the end recreates
        // dir if it is missing, or replaces a plain file at that path.
        boolean success = true;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                int len = files.length;
                if (len > 0)
                    for (int i = len - 1; i >= 0; --i) {
                        File f = files[i];
                        // Entries that are neither files nor directories are skipped and do not
                        // affect success.
                        if (f.isFile()) {
                            if (!f.delete()) {
                                success = false;
                            }
                        } else if (f.isDirectory()) {
                            if (!FileTool.deleteDir(f)) {
                                success = false;
                            }
                        }
                    }
            }
            
        }
        FileTool.mkdir(dir);
        return success;
    }
    
    /**
     * 返回true表示全部文件删除
     * 
     * @param dir
     * @return
     */
    public static boolean deleteDir(File dir) {
        // Recurses depth first so each directory is empty before its own delete.
        boolean success = true;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                int len = files.length;
                if (len > 0)
                    for (int i = len - 1; i >= 0; --i) {
                        File f = files[i];
                        if (f.isFile()) {
                            if (!f.delete()) {
                                success = false;
                            }
                        } else if (f.isDirectory()) {
                            if (!FileTool.deleteDir(f)) {
                                success = false;
                            }
                        }
                    }
            }
            // The result of deleting dir itself is not folded into success, so true means every
            // child was removed.
            dir.delete();
        }
        return success;
    }
    
    /**
     * 文件或目录删除
     * 
     * @param fileName
     * @return
     */
    public static boolean deleteFile(String fileName) {
        // Returns false when the path is neither a file nor a directory. For a directory the
        // result is that of deleteDir.
        File file = new File(fileName);
        if (file.isFile())
            return file.delete();
        if (file.isDirectory())
            return FileTool.deleteDir(file);
        return false;
    }
    
    /*
     * 以UTF-8编码保存字符串, 如果文件存在则覆盖
     */
    public static boolean saveString(String filename, String text) {
        return saveString(filename, text, "UTF-8");
    }
    
    /**
     * 以业务端指定的编码sourceCode保存字符串, 如果文件存在则覆盖
     * 
     * @param filename 文件名
     * @param text 文件内容
     * @param sourceCode 源编码格式
     * @return 是否保存成功
     */
    public static boolean saveString(String filename, String text, String sourceCode) {
        // Any failure, such as an unsupported encoding name or an IOException from writeFile, is
        // logged and reported as false.
        File file = new File(filename);
        try {
            byte[] buff = text.getBytes(sourceCode);
            writeFile(file, buff, 0, buff.length);
            return true;
        } catch (Throwable e) {
            LogHelper.e(TAG,e);
        }
        return false;
    }
    
    /**
     * 从文件读取字符串, 默认为UTF-8方式
     * 
     * @param file
     * @return
     */
    public static String readString(File file) {
        return readString(file, "UTF-8");
    }
    
    /**
     * 从文件读取字符串,业务端指定转换时的编码格式
     * 
     * @param file
     * @param sourceCode
     * @return
     */
    public static String readString(File file, String sourceCode) {
        // Returns an empty string when file is not a regular file or when reading or decoding
        // throws.
        try {
            byte[] buff = readFile(file);
            if (buff != null) {
                return new String(buff, sourceCode);
            }
        } catch (Throwable e) {
            LogHelper.e(TAG,e);
        }
        return "";
    }
    
    /**
     * 文件复制
     * 
     * @param sf
     * @param df
     * @throws IOException
     */
    public static void copyFile(String sf, String df) throws IOException {
        // Returns at once when the two path strings are equal. Otherwise the whole source is
        // loaded into memory and the target is truncated and rewritten.
        if (sf == null || df == null || sf.equals(df))
            return;
        byte[] buf = readFile(new File(sf));
        if (buf != null)
            writeFile(new File(df), buf, 0, buf.length);
        else {
        	LogHelper.e(TAG,"readFile " + sf + " fail");
        }
    }
    
    /**
     * 捕获readFile的异常并记录日志, 出错时返回null
     * 
     * @param fileName
     * @return
     */
    public static byte[] readFileF(String fileName) {
        try {
            return readFile(fileName);
        } catch (Throwable e) {
        	LogHelper.e(TAG,e);
            
        }
        return null;
    }
    
    /**
     * 把AccessOut中的内容写入文件.
     * 
     * @param file 文件句柄
     * @param out 数据来源
     * @throws IOException
     */
    public static void writeFile(File file, AccessOut out) throws IOException {
        writeFile(file, out.getBuf(), 0, out.size());
    }
    
    public static boolean mkdir(File parent) {
        // A plain file at this path is deleted so the directory can take its place. The result is
        // that of mkdirs.
        if (parent.isDirectory())
            return true;
        if (parent.isFile())
            parent.delete();
        return parent.mkdirs();
    }
    
    /**
     * Builds a path to absolutePath relative to the directory baseAbsPath, using '/' separators. i
     * first becomes the length of the common prefix and is then moved back to a directory
     * boundary, so the shared part does not end in the middle of a name.
     */
    public static String getRelativePath(String absolutePath, String baseAbsPath) {
        int len = Math.min(absolutePath.length(), baseAbsPath.length());
        int i = 0;
        while (i < len && absolutePath.charAt(i) == baseAbsPath.charAt(i)) {
            ++i;
        }
        // The paths differ inside the shorter one, so i backs up to the last '/' in the base at or
        // before i and then starts just after it. For /a/b/c.txt against /a/d the mismatch at
        // index 3 backs up to the '/' at index 2, giving i = 3.
        if (i < len) {
            while (i > 0 && baseAbsPath.charAt(i) != '/') {
                --i;
            }
            ++i;
        } else if (i == baseAbsPath.length() && i < absolutePath.length()
                && absolutePath.charAt(i) != '/') {
            // The base is a full prefix but the absolute path continues the same name. For
            // /a/bcd/x against /a/bc, i moves back to 3, just after the base's last '/'.
            i = baseAbsPath.lastIndexOf('/', i - 1) + 1;
        }
        // When the rest of absolutePath starts with '/' but absolutePath does not begin with the
        // whole base, i moves to just after the previous '/' in absolutePath.
        if (absolutePath.substring(i).startsWith("/")
                && i > 0
                && !absolutePath.startsWith(baseAbsPath)) {
            i = absolutePath.lastIndexOf('/',i - 1) + 1;
        }
        String part1 = absolutePath.substring(i);
        String part2 = baseAbsPath.substring(i);
        // An empty leftover base means the target lies below it: /a/b/c.txt against /a/b gives
        // part1 /c.txt and returns ./c.txt.
        if (part2.isEmpty())
            return "." + part1;
        
        StringBuilder buf = new StringBuilder(256);
        // Adds one ../ for the leftover base segment plus one for each '/' in it. /a/b/c.txt
        // against /a/d has part2 d and yields ../b/c.txt.
        buf.append("../");
        for (i = 0; i < part2.length(); ++i) {
            if (part2.charAt(i) == '/')
                buf.append("../");
        }
        buf.append(part1);
        return buf.toString();
    }
    
    /**
     * Builds a FileTree for dir and, recursively, for every entry below it. files stays null for a
     * plain file, for an empty directory and for a directory whose listing returns null.
     */
    public static FileTree loopFileTree(File dir) {
        FileTree tree = new FileTree();
        tree.setName(dir.getName());
        tree.setSize(dir.length());
        tree.setLastTime(dir.lastModified());
        tree.setDir(dir.isDirectory());
        if (dir.isDirectory()) {
            File children[] = dir.listFiles();
            if (children != null) {
                int len = children.length;
                if (len > 0) {
                    FileTree childrenTree[] = new FileTree[len];
                    for (int i = 0; i < len; ++i) {
                        childrenTree[i] = loopFileTree(children[i]);
                    }
                    tree.setFiles(childrenTree);
                }
            }
        }
        return tree;
    }
    
    /**
     * Same walk as loopFileTree(File), but filtered by suffixs. A non-matching root file returns
     * null, and files stays null when no child survives, so directories with no matches still
     * appear as entries.
     */
    public static FileTree loopFileTree(File dir, String suffixs[]) {
        String name = dir.getName();
        // 目录总是保留, 文件须匹配后缀之一
        boolean fit = dir.isDirectory();
        if (!fit) {
            for (int i = 0; i < suffixs.length; ++i) {
                if (name.endsWith(suffixs[i])) {
                    fit = true;
                    break;
                }
            }
        }
        if (!fit)
            return null;
        FileTree tree = new FileTree();
        tree.setName(dir.getName());
        tree.setSize(dir.length());
        tree.setLastTime(dir.lastModified());
        tree.setDir(dir.isDirectory());
        if (dir.isDirectory()) {
            File children[] = dir.listFiles();
            if (children != null) {
                int len = children.length;
                if (len > 0) {
                    ArrayList<FileTree> trees = new ArrayList<FileTree>(len);
                    for (int i = 0; i < len; ++i) {
                        FileTree ftree = loopFileTree(children[i], suffixs);
                        if (ftree != null) {
                            trees.add(ftree);
                        }
                    }
                    if (trees.size() > 0) {
                        tree.setFiles(trees.toArray(new FileTree[trees.size()]));
                    }
                }
            }
        }
        return tree;
    }
    
    public static String trimPath(String path) {
        // Plain text replacement for both separator styles in a single pass: a/./b becomes a/b,
        // while /././ becomes /./ because the matches do not overlap.
        return path.replace("/./", "/").replace("\\.\\", "\\");
    }
    
}
