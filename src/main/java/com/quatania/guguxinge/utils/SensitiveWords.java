package com.quatania.guguxinge.utils;

/**
 * The app's sensitive-word check; the word list and the matching live in the framework's
 * com.renvivex.utils.sensitivewords.SensitiveWords.
 */
public class SensitiveWords {

    /**
     * @return the first sensitive word found in the text, or null/empty when the text is clean
     */
    public static String verify(String text) {
        return com.renvivex.utils.sensitivewords.SensitiveWords.verify(text);
    }
}
