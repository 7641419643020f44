// Stands in for the device SDK's StringUtils.
package com.lib.sdk.bean;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    public static boolean contrast(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringNULL(String s) {
        return s == null || s.isEmpty();
    }

    /** The longest head of text whose UTF-8 form fits in maxBytes, cut only between characters. */
    public static String getWholeText(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        int end = 0;
        int bytes = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            bytes += text.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
            if (bytes > maxBytes) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }
}
