package io.cyrerex.method;

import java.io.UnsupportedEncodingException;

/**
 * First pinyin letters of Chinese text, from the GB2312 code order of the common characters
 * (level 1 of GB2312 is sorted by pinyin).
 */
public class PingYinUtil {
    /**
     * The first character of each initial's block in GB2312 level 1, A to Z (no I, U or V).
     */
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * There is one letter per FIRSTS character, in the same order, so the two strings must stay
     * the same length (23).
     */
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final int LEVEL1_END = 0xD7FA;
    private static int[] starts;

    /**
     * Replaces each Chinese character by its upper-case first pinyin letter and upper-cases Latin
     * letters; other characters, and Chinese characters outside GB2312 level 1, stay as they are.
     */
    public static String converterToFirstSpell(String chinese) {
        // A null argument throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            // Code units below 0x80 are ASCII. Every other char, surrogate halves included, goes
            // through initialOf.
            sb.append(c < 0x80 ? Character.toUpperCase(c) : initialOf(c));
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        int code = gbCode(c);
        // gbCode returns -1 for characters GB2312 cannot encode as two bytes.
        if (code < 0 || code > LEVEL1_END) {
            return c;
        }
        int[] s = getStarts();
        // The scan runs from the last block down, so the first start at or below code names the
        // block. This relies on starts being ascending.
        for (int i = s.length - 1; i >= 0; i--) {
            if (code >= s[i]) {
                return INITIALS.charAt(i);
            }
        }
        return c;
    }

    /**
     * The table is built once, lazily. synchronized keeps a concurrent first call from seeing a
     * partly filled array.
     */
    private static synchronized int[] getStarts() {
        if (starts == null) {
            starts = new int[FIRSTS.length()];
            for (int i = 0; i < starts.length; i++) {
                starts[i] = gbCode(FIRSTS.charAt(i));
            }
        }
        return starts;
    }

    private static int gbCode(char c) {
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            if (b.length != 2) {
                return -1;
            }
            // & 0xff undoes the sign of Java bytes. For example, bytes 0xC0 and 0xA5 give 0xC0A5.
            return (b[0] & 0xff) << 8 | (b[1] & 0xff);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
