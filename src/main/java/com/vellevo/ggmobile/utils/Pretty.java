/*
 * Converts a date string from one pattern and locale to another pattern in the device's default
 * locale. If parsing fails, the stack trace is printed and the input string is returned unchanged.
 */
package com.vellevo.ggmobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Pretty {

    public static String displayDate(String date, String oldFormat, String newFormat, Locale oldLocale)
    {
        SimpleDateFormat inSDF = new SimpleDateFormat(oldFormat, oldLocale);
        SimpleDateFormat outSDF = new SimpleDateFormat(newFormat, Locale.getDefault());

        try
        {
            date = outSDF.format(inSDF.parse(date));
        }
        catch (ParseException parseException)
        {
            parseException.printStackTrace();
        }
        
        return date;
    }
}
