/*
 * Reads a value from the mtguard preferences file that is stored as Base64 of AES-CBC ciphertext,
 * and returns it decrypted as UTF-8 text.
 */
package mt.protectinl;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import mt.protect.MTProtectSkip;

@MTProtectSkip
public class EncStore extends BaseFileStore {
    private String LOCAL_DFP = "localDfp", LOCAL_TS = "localTs",
            LOCAL_WTS = "localWTs";

    public EncStore(Context context) {
        super(context, "mtguard");
    }

    /**
     * Every failure returns an empty string: a missing context or entry, failed decryption, empty
     * plaintext or any exception. The key and IV bytes come from the strings in the platform
     * default charset.
     */
    synchronized public String getDfp(String aesKey, String aesIv) {
        if (mContext == null) {
            return "";
        }
        try {
            String dfpb64_saved = readString(LOCAL_DFP);
            if (dfpb64_saved == null) {
                return "";
            }
            byte[] dfp = Algorithm.decrypt(Base64.decode(dfpb64_saved, 0),
                    aesKey.getBytes(), aesIv.getBytes());
            if (dfp == null || dfp.length == 0) {
                return "";
            }
            String dfpstr = new String(dfp, Charset.forName("UTF-8"));
            return dfpstr;
        } catch (Exception e) {
            return "";
        }
    }
}
