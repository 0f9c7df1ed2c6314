/*
 * Null, empty or whitespace-only strings count as blank.
 */
package com.valmeza.livingdetection.util;

public class StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
