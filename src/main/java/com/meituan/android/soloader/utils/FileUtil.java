/*
 * Deletes a file or a whole directory tree given its path, doing nothing for null or empty input.
 */
package com.meituan.android.soloader.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileUtil {

    public static void deleteAllFile(String id) {

        if (id == null || "".equals(id)) {
            return;
        }

        List<File> fileList = new ArrayList<>();
        File file = new File(id);
        Queue<File> fileQueue = new ConcurrentLinkedQueue<File>();
        fileQueue.add(file);
        // The breadth-first walk puts each directory in the list before its contents.
        while (!fileQueue.isEmpty()) {
            File currentFile = fileQueue.poll();

            if (currentFile.isDirectory()) {
                File[] childrenFiles = currentFile.listFiles();
                if (childrenFiles != null) {
                    fileQueue.addAll(Arrays.asList(childrenFiles));
                }
            }
            fileList.add(currentFile);
        }
        // Deleting from the end removes children before their parent, e.g. [a, a/b] deletes a/b
        // and then the now-empty a.
        for (int i = fileList.size() - 1; i >= 0; --i) {
            fileList.get(i).delete();
        }
    }
}
