/*
 * Unboxes an Integer, treating null as 0: getInt(null) is 0.
 */
package io.cyrerex.library.utils;

public class IntegerUtils {
    public static int getInt(Integer i) {
        return i != null ? i : 0;
    }
}
