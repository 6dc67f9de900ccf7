package com.ralbetec.jalnoren.bbnetwork.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decoding of the protocol's AES texts (Base64 of AES/ECB/PKCS5Padding). The key is the app's:
 * it is given once through setAesKey.
 */
public final class CodeUtils {

    private static volatile byte[] aesKey;

    private CodeUtils() {
    }

    /**
     * Sets the AES key (16, 24 or 32 bytes in UTF-8) that decodeByAES uses.
     */
    public static void setAesKey(String key) {
        aesKey = key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decrypts Base64 text; without a key, or when the text does not decrypt, returns it unchanged.
     */
    public static String decodeByAES(String content) {
        if (aesKey == null || content == null) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return content;
        }
    }
}
