package net.zallanor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * @param seconds time in seconds, as MediaStore's date_added holds it
     */
    public static String dateFormat(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static boolean isToday(long millis) {
        return dateFormat(millis / 1000).equals(dateFormat(System.currentTimeMillis() / 1000));
    }
}
