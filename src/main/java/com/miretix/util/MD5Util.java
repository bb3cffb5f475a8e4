/*
 * Computes MD5 digests as hex text for strings and files. getMd5 hashes a string's bytes and
 * returns lowercase hex. getMD5(File) and getFileMD5 both read a file in chunks; the first returns
 * uppercase hex through byteToHexString, and the second returns lowercase hex through BigInteger
 * formatting. On failure, getMd5 prints the error and returns an empty string, getMD5 prints it
 * and returns null, and getFileMD5 throws.
 */
package com.miretix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String getMd5(String str) {
        try {
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on different platforms.
            byte[] btInput = str.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] hexChars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // The byte is widened with sign extension, then shifted and masked to its high
                // nibble. For (byte)0xA7 this gives 0xFFFFFFA7, then 0x0FFFFFFA, then 0xA, written
                // as 'A'; the low nibble gives '7'.
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                hexChars[k++] = hexDigits[b & 0xf];
            }
            // Lowercased, unlike getMD5(File), which returns uppercase.
            return (new String(hexChars)).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static public String getMD5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            byte[] b = md.digest();
            return byteToHexString(b);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static String byteToHexString(byte[] bytes) {
        // An MD5 digest is always 16 bytes, so the length is fixed at 32 characters; a shorter
        // array would throw.
        char hexChars[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = bytes[i];
            hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
            hexChars[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(hexChars);
    }

    /**
     * 获取文件MD5 (32位十六进制)
     *
     * @return 文件MD5, 非文件时返回 null
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        // Directories and missing paths return null instead of throwing.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
        // Signum 1 keeps the value non-negative, and %032x restores leading zeros that BigInteger
        // drops, so a digest starting with 0x00 still gives 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // The stream is not closed if reading throws.
        return String.format("%032x", bigInt);
    }
}
