/*
 * Converts strings to Base64 text of their DES ciphertext and back, rebuilding the key from the
 * fixed secret on every call. Both directions catch any exception and return their input
 * unchanged, so a caller cannot tell from the result alone whether the conversion happened.
 */
package com.miretix.ipc.broadcast;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密模块  使用 DES 算法
 */
public class CipherUtil {
    private static final String ENCRYPT_SECRET = ""; //密钥

    /**
     * 加密数据，失败时返回原数据
     *
     * @param data {@link String}
     * @return 加密后的 {@link String}
     */
    public static String encryptData2DES(String data) {
        String result;

        try {
            DESKeySpec desKeySpec = new DESKeySpec(ENCRYPT_SECRET.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // The plaintext is encoded as UTF-8 before encryption, and the ciphertext bytes are
            // wrapped in Base64 with default flags so they can travel as a string.
            byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            // On any failure the input itself is returned; a null argument therefore comes back as
            // null.
            result = data;
        }

        return result;
    }

    /**
     * 解密数据，失败时返回原数据
     *
     * @param data {@link String}
     * @return 解密后的 {@link String}
     */
    public static String decryptData2DES(String data) {
        String result;

        try {
            DESKeySpec desKeySpec = new DESKeySpec(ENCRYPT_SECRET.getBytes(StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = secretKeyFactory.generateSecret(desKeySpec);

            // This reverses the encrypt steps in opposite order: Base64 decoding first, then DES
            // decryption.
            byte[] encryptedData = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decryptedData = cipher.doFinal(encryptedData);
            result = new String(decryptedData);
        } catch (Exception e) {
            // Input that is not valid Base64, or not ciphertext for this key, is returned as it
            // was given.
            result = data;
        }

        return result;
    }
}
