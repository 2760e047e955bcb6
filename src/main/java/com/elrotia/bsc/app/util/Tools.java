/*
 * Null-or-empty checks for strings; whitespace counts as content.
 */
package com.elrotia.bsc.app.util;

public class Tools {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }
}
