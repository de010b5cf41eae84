/*
 * Formats dates as day.month.year hours:minutes through a formatter built once, on first use.
 */
package com.dralenia.peig.tools;

import com.dralenia.Gui.PeigApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PeigUtils {

    private static final String FORMATTER_PATTERN = "dd.MM.yyyy HH:mm";
    private SimpleDateFormat dateFormat;
    private static PeigUtils instance = null;

    private PeigUtils() {
        // The locale comes from the application language at first call, so a later language change
        // does not reach this formatter.
        var locale = new Locale(PeigApplication.getLanguage());
        dateFormat = new SimpleDateFormat(FORMATTER_PATTERN, locale);
    }

    private static SimpleDateFormat getDateFormat() {
        if (instance == null) {
            instance = new PeigUtils();
        }
        return instance.dateFormat;
    }

    public static String format(Date date) {
        return getDateFormat().format(date);
    }

}
