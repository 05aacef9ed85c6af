/*
 * Holds the state of one table's voice file for a list row: key, table name, file name, URL, size,
 * target and temporary paths, upload status, custom flag, button label and progress. Everything is
 * kept in plain fields with getters and setters.
 */
package com.dianping.horai.base.model;

/**
 * One row of the table-voice upload list. uploadStatus is 0 with no file, 1 while uploading and
 * 2 once uploaded; playBtn is the label of the row's play button.
 */
public class TableAudioInfo {
    /**
     * Starts as an empty string rather than null, so it can be compared or concatenated before
     * setKey is called.
     */
    private String key = "";
    private String tableName;
    private String fileName;
    private String fileUrl;
    /**
     * fileSize is kept as text, so it holds whatever the caller passes rather than a number to
     * calculate with.
     */
    private String fileSize;
    private String fileTargetPath;
    private String fileTmpPath;
    private int uploadStatus;
    private int customFlag;
    /**
     * Starts with the play label, so a new row shows that label without a setter call.
     */
    private String playBtn = "试听";
    /**
     * progress holds text and progressbar holds an int. They are set separately, and nothing here
     * keeps them in step.
     */
    private String progress;
    private int progressbar;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileTargetPath() {
        return fileTargetPath;
    }

    public void setFileTargetPath(String fileTargetPath) {
        this.fileTargetPath = fileTargetPath;
    }

    public String getFileTmpPath() {
        return fileTmpPath;
    }

    public void setFileTmpPath(String fileTmpPath) {
        this.fileTmpPath = fileTmpPath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(int customFlag) {
        this.customFlag = customFlag;
    }

    public String getPlayBtn() {
        return playBtn;
    }

    public void setPlayBtn(String playBtn) {
        this.playBtn = playBtn;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getProgressbar() {
        return progressbar;
    }

    public void setProgressbar(int progressbar) {
        this.progressbar = progressbar;
    }
}
