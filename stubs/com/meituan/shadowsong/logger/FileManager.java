// Stand-in for the ShadowSong tracer's FileManager: the trace files in its folder.
package com.meituan.shadowsong.logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private final File folder;

    public FileManager(File folder) {
        this.folder = folder;
    }

    public List<File> getUntrimmableFilesToUpload() {
        List<File> result = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public void deleteAllFiles() {
        for (File file : getUntrimmableFilesToUpload()) {
            file.delete();
        }
    }
}
