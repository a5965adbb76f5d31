/*
 * The key is generated on the first getInstance call and kept only in memory, so text encrypted by
 * one JVM cannot be decrypted by another or after a restart.
 */
package com.g1.cdq.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Stand-in for the host platform's API: encrypts column values with AES under a key made once per
 * JVM.
 */
public class ColumnEncryptor {

    private static final String ALGORITHM = "AES";
    private static ColumnEncryptor instance;

    private final SecretKey key;

    private ColumnEncryptor() throws GeneralSecurityException {
        key = KeyGenerator.getInstance(ALGORITHM).generateKey();
    }

    public static synchronized ColumnEncryptor getInstance() {
        if (instance == null) {
            try {
                instance = new ColumnEncryptor();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String encrypt(String value) {
        return Base64.getEncoder().encodeToString(apply(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
    }

    /** Gives null for a value that does not decrypt under the key. */
    public String decrypt(String value) {
        try {
            return new String(apply(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] apply(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
