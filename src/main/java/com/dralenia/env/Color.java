package com.dralenia.env;

/**
 * ARGB colour of the PEIG. Like java.awt.Color(int), the alpha of the given RGB value is set
 * to 0xFF, so new Color(0x7C7C7C).getRGB() gives 0xFF7C7C7C.
 */
public class Color {

    private int value;

    public Color(int rgb) {
        this.value = 0xFF000000 | rgb;
    }

    public int getRGB() {
        return value;
    }
}
