/*
 * Walks a folder tree depth-first. For each folder it puts every plain file, with its size and
 * modification time, into one map and hands that map to the observer. Only after that does it ask
 * the observer which subfolders to enter, so a parent folder is always reported before its
 * children.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Walks a folder tree: each folder's files are handed over together, then the chosen subfolders are walked. */
final class CIPSScanner {
    interface ScanObserver {
        boolean isScanDir(File subDir);

        void onDirScanOver(File dir, Map<File, CIPSFileInfo> files);
    }

    private CIPSScanner() {
    }

    static void scan(File dir, ScanObserver observer) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder, and that folder is skipped without a
        // report. An empty readable folder is still reported, with an empty map.
        if (children == null) {
            return;
        }
        Map<File, CIPSFileInfo> files = new HashMap<>();
        for (File child : children) {
            if (child.isFile()) {
                files.put(child, new CIPSFileInfo(child));
            }
        }
        observer.onDirScanOver(dir, files);
        for (File child : children) {
            if (child.isDirectory() && observer.isScanDir(child)) {
                scan(child, observer);
            }
        }
    }
}
