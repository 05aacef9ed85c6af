package com.meituan.android.common.dfingerprint.interfaces;

/** Encrypts and decrypts fingerprint data; null means the operation failed. */
public interface ICypher {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
