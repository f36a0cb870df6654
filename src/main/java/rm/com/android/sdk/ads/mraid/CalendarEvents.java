/*
 * Turns the arguments of an MRAID createCalendarEvent into an insert intent for the calendar and
 * starts it; nothing is written to the calendar from here. Dates become epoch milliseconds, and in
 * the text fields underscores become spaces. Missing fields and dates that do not parse reach the
 * caller as exceptions.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * MRAID createCalendarEvent: opens the calendar app with the event filled in for the user to save.
 */
class CalendarEvents {

    /**
     * W3C date-time, as MRAID gives it, e.g. 2030-01-31T10:00Z or 2030-01-31T10:00-08:00.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mmXXX";

    /**
     * The query parsing gives each space of a text as '_'; the texts get their spaces back here, as
     * the log command's message does.
     *
     * @param args the event: description (required), start (required), end, location, summary
     * @throws Exception if the description or a date is missing or invalid, or no calendar app
     *                   can take the event
     */
    static void create(Context context, Map<String, String> args) throws Exception {

        String description = args.get("description");
        String start = args.get("start");

        // Both required fields are checked before any intent is built, so a failed call starts
        // nothing.
        if (description == null || start == null) {
            throw new Exception("Attempted to call createCalendarEvent without description or start");
        }

        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // replaceAll takes "_" as a pattern that matches only the underscore itself, so
        // "Team_lunch" becomes "Team lunch".
        intent.putExtra(CalendarContract.Events.TITLE, description.replaceAll("_", " "));
        // start is parsed before the optional fields are read, so a bad start throws before any of
        // them is looked at.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(start));

        // Each optional field becomes an extra only when the map has it.
        if (args.get("end") != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(args.get("end")));
        }
        if (args.get("location") != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, args.get("location").replaceAll("_", " "));
        }
        if (args.get("summary") != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, args.get("summary").replaceAll("_", " "));
        }

        context.startActivity(intent);
    }

    private static long parseDate(String date) throws ParseException {

        // A new formatter per call is never shared between threads, and Locale.US reads the digits
        // the same on every device. 2030-01-31T10:00Z gives the epoch millis of that UTC instant,
        // while a value with seconds, such as 10:00:00Z, throws ParseException.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
    }
}
