/*
 * Static helpers that cut a string at the first or last occurrence of a separator, replace the
 * text at one index, and convert a string to and from a hexadecimal form of its bytes in a named
 * charset.
 */
package com.miretix.util;

import java.io.UnsupportedEncodingException;

/**
 * @Description: string字符串工具类
 */
public class StringUtil {

    //截取字符串前面部分: "ab#cdef#gh" 调用 subStringFront1("#")后面得到返回值 "ab"
    public static String subStringFront1(String str, String separator) {
        // The separator must occur in str: when it is absent, indexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException, and the same holds for the three methods below.
        return str.substring(0, str.indexOf(separator));
    }

    //截取字符串前面部分: "ab#cdef#gh" 调用 subStringFront2("#")后面得到返回值 "ab#cdef"
    public static String subStringFront2(String str, String separator) {
        return str.substring(0, str.lastIndexOf(separator));
    }

    //截取字符串后面部分: "ab#cdef#gh" 调用 subStringBehind1("#")后面得到返回值 "#cdef#gh"
    public static String subStringBehind1(String str, String separator) {
        return str.substring(str.indexOf(separator));
    }

    //截取字符串后面部分: "ab#cdef#gh" 调用 subStringBehind2("#")后面得到返回值 "#gh"
    public static String subStringBehind2(String str, String separator) {
        return str.substring(str.lastIndexOf(separator));
    }

    /**
     * 修改字符串中某个位置的字符
     * @param base 想要被修改的字符串
     * @param index 到达指定要修改的位置的索引
     * @param newChar 想要替换为的字符
     */
    public static String set(String base, int index, String newChar) {
        // Example: base "abc", index 1 and newChar "X" give "a" + "X" + "c" = "aXc"; index 2 takes
        // the last branch and gives "abX". newChar may hold several characters, and index must lie
        // within base.
        String content;
        if (index == 0) {
            content = newChar + base.substring(index + 1);
        } else if ((!(base.length() - 1 == index))) {
            content = base.substring(0, index) + newChar + base.substring(index + 1);
        } else {
            content = base.substring(0, index) + newChar;
        }
        return content;
    }
    /**
     * 指定编码格式，将字符串进行编码，并输出十六进制字符串
     * @param source     要被编码的字符串
     * @param encodeStyle 编码格式：UTF-8、gbk等等
     * @return 返回编码后的字符串
     */
    public static String encode(String source, String encodeStyle) {
        // Returns the empty string when the charset name is not supported.
        String encodedStr = "";
        try {
            encodedStr = MathUtil.bytesToHexFun1(source.getBytes(encodeStyle)); // 将源字符串转换为对应的编码格式字节，并以十六进制输出
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedStr;
    }

    public static String decode(String targetStr, String decodeStyle) {
        String decodedStr = "";
        try {
            // Each byte takes two hex digits, so an odd trailing digit is ignored; "4142" becomes
            // bytes 0x41 and 0x42, which UTF-8 reads as "AB". A non-hex pair throws
            // NumberFormatException, which this method does not catch.
            byte[] sourceStrByte = new byte[targetStr.length() / 2];
            for(int i = 0 ; i < sourceStrByte.length ; i++) {
                sourceStrByte[i] = (byte)Integer.parseInt(targetStr.substring(i * 2, i * 2 + 2), 16);
            }
            decodedStr = new String(sourceStrByte, 0, sourceStrByte.length, decodeStyle); // 根据字节获取原先的字符串
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedStr;
    }
}
