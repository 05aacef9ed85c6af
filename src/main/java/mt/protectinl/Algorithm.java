/*
 * Encrypts or decrypts a whole byte array with AES in CBC mode and PKCS5 padding. It returns null
 * instead of throwing on any failure, such as a key that is not 16, 24 or 32 bytes, an IV that is
 * not 16 bytes, or bad padding on decryption.
 */
package mt.protectinl;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mt.protect.MTProtectSkip;

@MTProtectSkip
public class Algorithm {


    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            // Output is padded up to a multiple of 16 bytes, so 20 input bytes give 32.
            return cipher.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            SecretKeySpec keyspec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            return cipher.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }
}
