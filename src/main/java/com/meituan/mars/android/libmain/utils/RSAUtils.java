/*
 * Encrypts bytes with an embedded RSA public key using PKCS#1 padding, splitting input too long
 * for one RSA operation into fixed-size blocks. RSAEncode rebuilds the key from its Base64 X.509
 * form on each call, then encrypts block by block into one output array. Both methods log failures
 * and return null instead of throwing.
 */
package com.meituan.mars.android.libmain.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils{
    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE1WjUrP0/5FQwxUPPxFCJUlk0\n" +
                    "zGFWaYlGPBFzOaOWjX0Cr8hC18TKibFAnsBR0gPaROf0dHWAN8FwkiLmcCxt9tX9\n" +
                    "VAfe6zw8YIkmR0Wzt8EQwOxC69DrMhvjXLarCC3fdiMjjoaP04RBAjcNpr5qJmdP\n" +
                    "S85BNrH+vjeSuWPefQIDAQAB";

    /**
     * 得到公钥
     */
    public static PublicKey restorePublicKey(){
        X509EncodedKeySpec bobPubKeySpec =
                new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY.getBytes(),Base64.NO_PADDING));
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(bobPubKeySpec);
            return publicKey;
        }catch (Exception e){
            LogUtils.d("restorePublickey exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 公钥加密，按117字节分块，每块加密后为128字节
     */
    public static byte[] RSAEncode(byte[] content){
        PublicKey publicKey = restorePublicKey();
        try{
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            int blockSize = 117;
            // Ceiling of length/117 with at least one block: 250 bytes give 249/117+1 = 3 blocks
            // of 117, 117 and 16 bytes, and an empty array gives 1 block.
            int blockNum = (content.length - 1)/blockSize + 1;
            byte[] encryptedByteArr = new byte[128*blockNum];
            int encryptOffset = 0;
            int offset = 0;
            for (int i=0;i<blockNum;i++){
                if(i < blockNum - 1){
                    // Each doFinal writes one block's ciphertext at encryptOffset and returns its
                    // length, which advances the write position for the next block.
                    encryptOffset += cipher.doFinal(content, offset, blockSize, encryptedByteArr, encryptOffset);
                    offset += blockSize;
                }else{
                    // The last block takes whatever remains of the input.
                    cipher.doFinal(content, offset, content.length - offset, encryptedByteArr, encryptOffset);
                }
            }
            return encryptedByteArr;
        }catch (Exception e){
            LogUtils.d("RSAEncode exception: " + e.getMessage());
        }
        return null;
    }
}
