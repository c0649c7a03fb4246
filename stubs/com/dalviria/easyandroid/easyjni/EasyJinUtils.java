/*
 * Stand-in for the library's native AES helper (a JNI library whose keys are not part of the
 * project, so it is not served by any registry). It does real AES/CBC/PKCS5Padding with a key and
 * IV of its own and Base64 (NO_WRAP) text, so what the app encrypts itself (stored user, request
 * params, values it writes) decrypts again. It can decode nothing the original library encoded:
 * for such input, and for empty, non-Base64 or badly padded input, aesDecrypt answers null.
 */
package com.dalviria.easyandroid.easyjni;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EasyJinUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "stand-in-aes-key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "stand-in-aes-iv.".getBytes(StandardCharsets.UTF_8);

    public static String aesEncrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String aesDecrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Not Base64, not a whole number of blocks, or bad padding (another key).
            return null;
        }
    }
}
