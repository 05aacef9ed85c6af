/*
 * Round-trip check: text encrypted by AESGCMUtils.encrypt with a secret must come back unchanged
 * from getDecryptMsg given the same secret.
 */
package com.sankuai.meituan.mapfoundation.security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AESGCMUtilsTest {

    @Test
    public void getDecryptMsgReadsWhatEncryptWroteWithTheSameSecret() throws Exception {
        String secret = "map-key-0123456789";
        String cipherText = AESGCMUtils.encrypt("lat=31.2&lng=121.5", secret);

        assertEquals("lat=31.2&lng=121.5", AESGCMUtils.getDecryptMsg(cipherText, secret));
    }
}
