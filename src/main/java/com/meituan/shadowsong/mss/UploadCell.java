/*
 * Holds the data for one upload job: the target bucket and object name, an id, the local file
 * path, a status code, a flag for MD5 use and a completion callback. Instances are built with the
 * nested Builder, and since the constructor is package-private, code outside the package cannot
 * create them. After construction, status is the only field that can change, through setStatus.
 */
package com.meituan.shadowsong.mss;

public class UploadCell {

    private String bucket;
    private String object;
    private String id;
    private String uploadFilePath;
    private int status;
    private boolean isFileMd5;
    private MssCompletedCallback mssCompletedCallback;


    /**
     * Copies every Builder field, so any builder setter that was never called leaves null, 0 or
     * false here.
     */
    UploadCell(Builder builder) {
        bucket = builder.bucket;
        object = builder.object;
        id = builder.id;
        uploadFilePath = builder.uploadFilePath;
        status = builder.status;
        isFileMd5 = builder.isFileMd5;
        mssCompletedCallback = builder.mssCompletedCallback;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This is the only mutator, so the status seen by getStatus can differ from the one given to
     * the Builder.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public String getBucket(){
        return bucket;
    }

    public String getObject(){
        return object;
    }

    public boolean isFileMd5() {
        return isFileMd5;
    }

    public MssCompletedCallback getMssCompletedCallback() {
        return mssCompletedCallback;
    }

    static class Builder {
        private String bucket;
        private String object;
        private String id;
        private String uploadFilePath;
        private int status;
        private boolean isFileMd5;
        private MssCompletedCallback mssCompletedCallback;

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder object(String object) {
            this.object = object;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder uploadFilePath(String uploadFilePath) {
            this.uploadFilePath = uploadFilePath;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder isFileMd5(boolean isFileMd5) {
            this.isFileMd5 = isFileMd5;
            return this;
        }

        public Builder mssCompletedCallback(MssCompletedCallback mssCompletedCallback) {
            this.mssCompletedCallback = mssCompletedCallback;
            return this;
        }

        /**
         * Each call creates a new UploadCell from the builder's current values, so one builder can
         * produce several cells.
         */
        public UploadCell build() {
            return new UploadCell(this);
        }
    }
}
