/*
 * Holds six string fields for an upload, each read and written only through its plain getter and
 * setter with no logic between them.
 */
package com.dianping.horai.model;

/**
 * The upload-to-storage parameters the server hands out, kept across restarts as JSON.
 */
public class UploadS3Param {
    /**
     * No constructor or initializer sets these fields, so each stays null until it is assigned.
     * Nothing here checks that a value is present before it is used.
     */
    private String accessKeyId;
    private String filePath;
    private String host;
    private String policy;
    private String signature;
    private String uploadDir;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }
}
