package com.dralenia.peig.tools;

/**
 * Text helpers in the Android form.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * True for null and for the empty string; blanks count as text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
