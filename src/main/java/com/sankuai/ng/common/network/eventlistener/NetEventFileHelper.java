/*
 * Keeps the network event log bounded on disk. getNetLogName builds the log path once and caches
 * it. checkAndSaveFile runs after each append: once the log passes 10 MiB it zips the log into a
 * timestamped archive, then deletes the oldest archives in that folder until fewer than ten
 * remain. Both methods are static and share the cached name, so the directory given on the first
 * call fixes the path for the rest of the process.
 */
package com.sankuai.ng.common.network.eventlistener;

import com.sankuai.ng.commonutils.DateUtils;
import com.sankuai.ng.commonutils.FileUtils;
import com.sankuai.ng.commonutils.StringUtils;
import com.sankuai.ng.commonutils.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NetEventFileHelper {

    /**
     * Set only while empty, so later calls with a different directory still get the first path
     * back.
     */
    private static String fleLogName;
    /**
     * An archive count, not a size: pruning starts at ten zip files and stops once fewer than ten
     * remain.
     */
    private static final long MAX_FILE_SIZE = 10;
    /**
     * 10 * 1024 * 1024 bytes; the log is archived only when strictly larger than this.
     */
    private static final long MAX_FILE_LENGTH = 1024 * 1024 * 10;

    private NetEventFileHelper() {

    }

    public static String getNetLogName(String exceptionLogPathDir){
        FileUtils.createOrExistsDir(exceptionLogPathDir);
        if (StringUtils.isEmpty(fleLogName)) {
            fleLogName = String.format(exceptionLogPathDir + File.separator + "network.log");
        }
        return fleLogName;
    }

    public static void checkAndSaveFile(final String fileName){
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        if(file.length() > MAX_FILE_LENGTH){
            // The archive sits in the log's folder, named from the current time cut to whole
            // seconds and formatted to the second.
            final String filePath = file.getParent() + "/" + String.format("netevent%s.zip", DateUtils.formatDate(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd-HH-mm-ss"));
            final File zipFile = new File(filePath);

            try {
                ZipUtils.zipFile(file, zipFile);
                // The log is deleted only after zipping returns; on IOException it stays, and the
                // next check tries again because it is still over the limit.
                FileUtils.delete(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Any file in the log's folder whose name contains "zip" anywhere counts toward the limit.
        List<File> zipFiles = FileUtils.listFilesInDirWithFilter(file.getParentFile(), new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().contains("zip");
            }
        });

        long size = zipFiles.size();
        if(size < MAX_FILE_SIZE){
            return;
        }

        // Oldest first by last-modified time, so the loop below removes the oldest archives.
        Collections.sort(zipFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() < o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() > o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        for(File item : zipFiles){
            FileUtils.delete(item);
            // The count drops whether or not the delete worked. With 12 archives: 12→11, 11→10,
            // 10→9, so three are deleted and nine kept.
            if((--size) < MAX_FILE_SIZE){
                return;
            }
        }

    }

}
