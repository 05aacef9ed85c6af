/*
 * Holds the JSON reply with the key used to encrypt the password. It carries a code and message,
 * and Data has the key, secret and passwordMode.
 */
package com.meituan.ssologin.entity.response;

/**
 * Reply carrying the key that encrypts the password (passwordMode 1: plain password, 2: its MD5).
 */
public class EncryptionKeyResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String encryptionKey;
        private String encryptionSecret;
        /**
         * Reads 0 when absent, which is neither mode 1 nor mode 2, so callers must handle a third
         * case.
         */
        private int passwordMode;

        public String getEncryptionKey() {
            return encryptionKey;
        }

        public String getEncryptionSecret() {
            return encryptionSecret;
        }

        public int getPasswordMode() {
            return passwordMode;
        }
    }
}
