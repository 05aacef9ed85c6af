// Stand-in for the Meituan TTE privacy-encryption SDK: encrypts with AES-GCM under a key made on this device
// (no key service is reached), and Base64-encodes the result.
package com.sankuai.meituan.tte;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class TTE {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Config config;
    private final SecretKey key;

    private TTE(Config config) throws GeneralSecurityException {
        this.config = config;
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256, RANDOM);
        this.key = generator.generateKey();
    }

    /** Would fetch key material ahead of use; the stand-in makes its key locally. */
    public static void warmUp(Context context, long timeoutMillis) {
    }

    public static TTE instance(Context context, Config config) {
        try {
            return new TTE(config);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 (no wrap) of the 12-byte IV followed by the AES-GCM ciphertext. */
    public String encryptAndBase64Encode(byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        if (config.biz != null) {
            cipher.updateAAD(config.biz.getBytes());
        }
        byte[] sealed = cipher.doFinal(plain);
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(),
                Base64.NO_WRAP);
    }

    public enum Env {
        PROD, TEST
    }

    public enum CipherSuite {
        FIPS
    }

    public static final class Config {
        final Env env;
        final CipherSuite cipherSuite;
        final String biz;

        private Config(Builder builder) {
            this.env = builder.env;
            this.cipherSuite = builder.cipherSuite;
            this.biz = builder.biz;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private Env env = Env.PROD;
            private CipherSuite cipherSuite = CipherSuite.FIPS;
            private String biz;

            public Builder withEnv(Env env) {
                this.env = env;
                return this;
            }

            public Builder withCipherSuite(CipherSuite cipherSuite) {
                this.cipherSuite = cipherSuite;
                return this;
            }

            public Builder withBiz(String biz) {
                this.biz = biz;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
