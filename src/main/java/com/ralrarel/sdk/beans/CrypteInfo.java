package com.ralrarel.sdk.beans;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher agreed with one gateway (0x10B1 / 0x50B1): AES/ECB/PKCS5Padding with the key taken
 * from the first 16 bytes of SHA-256 over the UTF-8 bytes of the chosen code book entry.
 */
public class CrypteInfo {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec mKey;

    public CrypteInfo(String codeBookKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeBookKey.getBytes("UTF-8"));
        mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    // A Cipher is not thread-safe, so each call gets its own.
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, mKey);
        return cipher;
    }
}
