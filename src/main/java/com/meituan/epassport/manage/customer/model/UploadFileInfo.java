package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Result of an image upload.
 */
@Keep
public class UploadFileInfo implements Serializable {
    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    /**
     * The stored file, with its id and address.
     */
    @Keep
    public static class FileInfo implements Serializable {
        private String fileId;
        private String fileUrl;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }
    }
}
