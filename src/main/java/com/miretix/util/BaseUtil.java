/*
 * Null-tolerant checks for empty text, empty collections and string equality, so callers need no
 * separate null guards.
 */
package com.miretix.util;

import java.util.Collection;

/**
 * Description: 基础判断（空值、相等）
 */
public class BaseUtil {

    /**
     * null或长度为0时返回true
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * null或没有元素时返回true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 两个都为null时也相等
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // As with equals, null matches only null; otherwise case is ignored, so "Abc" and "aBC"
        // match.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
