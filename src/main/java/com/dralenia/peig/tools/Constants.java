/*
 * Shared display constants: colour values, language codes, dialog fonts and command words.
 */
package com.dralenia.peig.tools;

import java.awt.Font;

/**
 *  Some constants
 */
@SuppressWarnings("all")
public final class Constants {

    /**
     * Packed 0xRRGGBB values without an alpha byte; GRAY, for example, has red, green and blue
     * each at 0x7C.
     */
    public final static int BLUE = 0x167EFC;
    public final static int RED = 0xFF0000;
    public final static int GREEN = 0x6DD142;
    public final static int GRAY = 0x7C7C7C;

    public final static String LANGUAGE_CZECH = "cz";
    public final static String LANGUAGE_ENGLISH = "en";
    public final static String LANGUAGE_CHINESE = "zh";

    public final static Font TITLE_FONT = new Font("Arial", Font.BOLD, 22);
    public final static Font MESSAGE_FONT = new Font("Arial", Font.PLAIN, 18);

    public final static String COMMAND_START ="start";
    public final static String COMMAND_STOP ="stop";
    public final static String COMMAND_ECHO ="echo";


}
