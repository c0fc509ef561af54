/*
 * Provides one static check that treats a null string the same as one with no characters.
 */
package jp.obnotia.vamp.broadcast;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
