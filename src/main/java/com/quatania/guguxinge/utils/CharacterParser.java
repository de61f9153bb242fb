package com.quatania.guguxinge.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母 (letter index of names)
 * <p>
 * The first-level Chinese characters of GB2312 (the 3755 common ones) are ordered by their
 * pinyin, so the GB2312 code of a character tells its initial through the code where each letter
 * starts. Other characters (second-level characters, letters, digits, signs) are kept as they are.
 */
public class CharacterParser {

    /**
     * GB2312 code where the characters of each initial begin; the last entry ends the first level.
     */
    private static final int[] LETTER_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };

    /**
     * Initial of each range above (no I, U, V start a pinyin syllable).
     */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z'
    };

    private static CharacterParser instance;

    private final Charset gb2312 = Charset.forName("GB2312");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
    }

    /**
     * 取得拼音首字母串
     * <p>
     * Each first-level Chinese character becomes its lower-case initial, every other character is
     * kept; e.g. "王小明" gives "wxm", "3d鸽" gives "3dg".
     *
     * @param chs 文本, null 为 ""
     * @return 首字母串, 可作排序键
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            char letter = getLetter(c);
            builder.append(letter != 0 ? letter : c);
        }
        return builder.toString();
    }

    /**
     * @return the initial of a first-level Chinese character, 0 for any other character
     */
    private char getLetter(char c) {
        if (c < 0x80) {
            return 0;
        }
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < LETTER_START[0] || code >= LETTER_START[LETTER_START.length - 1]) {
            return 0;
        }
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= LETTER_START[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
