/*
 * Builds localized "from" and "from–to" date labels. Each date is formatted with the device's date
 * format, a null date becomes an empty string, and the results fill the placeholders of the
 * date_from or date_from_to string resources.
 */
package com.talvavia.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.talvavia.R;

import java.util.Date;

public class DateFormatHelper {
    public static String getDateFromText(Context context, Date dateFrom) {
        String dateFromText = "";
        if (dateFrom != null) {
            dateFromText = DateFormat.getDateFormat(context).format(dateFrom);
        }
        // A null date still returns the resource text, with an empty placeholder, and never null.
        return context.getString(R.string.date_from, dateFromText);
    }

    public static String getDateFromToText(Context context, Date dateFrom, Date dateTo) {
        String dateFromText = "";
        if (dateFrom != null) {
            dateFromText = DateFormat.getDateFormat(context).format(dateFrom);
        }

        String dateToText = "";
        if(dateTo!=null) {
            dateToText = DateFormat.getDateFormat(context).format(dateTo);
        }

        return context.getString(R.string.date_from_to, dateFromText, dateToText);
    }
}
