/*
 * Turns timestamps into display strings and back, always in the Europe/Amsterdam zone. Most String
 * inputs are server times in the yyyy-MM-dd HH:mm:ss pattern, read as UTC and moved to Amsterdam
 * by the private helpers or parseDateTime. The public methods then join a date part and a time
 * part through R.string resources, some swapping the date for a today or yesterday text. Timestamp
 * inputs are taken as epoch milliseconds and converted directly. Every method is static and keeps
 * no state.
 */
package com.lordemex.resources;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.phonegap.lordemex.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.temporal.ChronoField;

public class LordemexDateFormatter {
    /**
     * All conversions and "today" checks are tied to this fixed zone, whatever the device zone is.
     */
    private static ZoneId amsterdamZone() {
        // The id is a region, not a fixed offset, so the standard +01:00 or the summer +02:00
        // applies depending on the date.
        return ZoneId.of("Europe/Amsterdam");
    }

    private static boolean isDaylightTime(ZonedDateTime dateTime) {
        // Asks the Amsterdam rules whether summer time is in force at the instant of dateTime,
        // whatever zone dateTime carries; an instant in July gives true, one in January false.
        return LordemexDateFormatter.amsterdamZone().getRules().isDaylightSavings(dateTime.toInstant());
    }

    /**
     * Every String input to this class must match this pattern exactly, e.g. "2020-05-01
     * 14:30:00". Other text makes LocalDateTime.parse throw DateTimeParseException.
     */
    private static DateTimeFormatter storedDateFormatter() {
        // Built anew on each call with the device locale; the pattern holds only numeric fields,
        // so the locale does not change the text.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    private static String toLocalDateString(String utcTimestamp) {
        DateTimeFormatter formatter = storedDateFormatter();
        // A null argument throws NullPointerException here.
        LocalDateTime dateTime = LocalDateTime.parse(utcTimestamp, formatter);
        // The wall time is pinned to UTC, moved to the same instant in Amsterdam and printed in
        // the stored pattern again, e.g. "2020-07-01 12:00:00" becomes "2020-07-01 14:00:00" and
        // "2020-01-01 23:30:00" becomes "2020-01-02 00:30:00".
        return dateTime
                .atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(LordemexDateFormatter.amsterdamZone())
                .format(formatter);
    }

    private static String formatTimeNextDay(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, LordemexDateFormatter.storedDateFormatter());
        // Reads the text as a time at +01:00 rather than UTC before moving it to Amsterdam, e.g.
        // "2020-01-15 08:00:00" at +01:00 is also "08:00:00" in Amsterdam winter time.
        return datetime.atOffset(ZoneOffset.ofHours(1)).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatTimePlusTwoDays(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        // Same as formatTimeNextDay but reads the text at +02:00, e.g. "2020-07-15 08:00:00" gives
        // "08:00:00" in summer, while a January date gives "07:00:00".
        return datetime.atOffset(ZoneOffset.ofHours(2)).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatTime(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        // Seconds are kept, e.g. "2020-07-01 12:00:05" gives "14:00:05".
        return datetime.atOffset(ZoneOffset.UTC).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatShortTime(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        // Like formatTime but drops the seconds, e.g. "2020-01-01 12:00:59" gives "13:00".
        return datetime.atOffset(ZoneOffset.UTC).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatDateLong(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        // The month text follows the device locale because no locale is passed, and the date can
        // move to the next day, e.g. "2020-01-01 23:30:00" gives "02 Jan 2020" in English.
        return datetime.atOffset(ZoneOffset.UTC).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatDateShort(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM");
        LocalDateTime datetime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        return datetime.atOffset(ZoneOffset.UTC).atZoneSameInstant(amsterdamZone()).format(formatter);
    }

    private static String formatRelativeDate(Context context, ZonedDateTime dateTime, String date, String time) {
        String dateStr;
        // ZonedDateTime.now() here uses the device's default zone, while dateTime carries
        // Amsterdam.
        if (dateTime.getDayOfYear() == ZonedDateTime.now().getDayOfYear()) {
            dateStr = context.getString(R.string.today);
        } else {
            dateStr = date;
        }
        // R.string.prefix_for_date takes the date text first and the time second.
        return context.getString(R.string.prefix_for_date, dateStr, time);
    }

    /**
     * dateTime is not used. The given date is always shown, never the "today" text.
     */
    private static String formatPrefixedDate(Context context, ZonedDateTime dateTime, String date, String time) {
        return context.getString(R.string.prefix_for_date, date, time);
    }

    /**
     * Date and time are joined on two lines. The date is replaced by the R.string.today text when
     * d() of both values agree.
     */
    private static String formatDateAndTime(Context context, ZonedDateTime dateTime, String date, String time) {
        String dateStr;
        if (dateTime.getDayOfYear() == ZonedDateTime.now().getDayOfYear()) {
            dateStr = context.getString(R.string.today);
        } else {
            dateStr = date;
        }

        // A literal newline joins the parts, e.g. "02 Jan 2020\n00:30:00" for a date other than
        // today.
        return String.format("%s\n%s", dateStr, time);
    }

    /**
     * Parses the string twice: it is first rewritten by toLocalDateString, then read back with the
     * same pattern and pinned to the Amsterdam zone.
     */
    private static ZonedDateTime parseDateTime(String utcTimestamp) {
        DateTimeFormatter formatter = storedDateFormatter();
        LocalDateTime localDateTime = LocalDateTime.parse(toLocalDateString(utcTimestamp), formatter);
        // For a wall time that occurs twice when summer time ends, atZone picks the earlier summer
        // offset.
        return localDateTime.atZone(LordemexDateFormatter.amsterdamZone());
    }

    /**
     * DateUtils builds a localized, abbreviated phrase from the two millisecond values.
     */
    public static String getRelativeTime(String utcTimestamp) {
        ZonedDateTime dateTime = LordemexDateFormatter.parseDateTime(utcTimestamp);
        // now comes from the device clock in epoch milliseconds, so no zone enters the span.
        long now = Instant.now().toEpochMilli();
        return String.valueOf(DateUtils.getRelativeTimeSpanString(dateTime.toInstant().toEpochMilli(), now, DateUtils.FORMAT_ABBREV_ALL));
    }

    public static String formatFullDateTime(Context context, String utcTimestamp) {
        // The time keeps seconds and the date has the year; both come from the UTC-to-Amsterdam
        // helpers, and the today check uses the parsed value.
        String time = LordemexDateFormatter.formatTime(utcTimestamp);
        String date = LordemexDateFormatter.formatDateLong(utcTimestamp);
        return LordemexDateFormatter.formatDateAndTime(context, LordemexDateFormatter.parseDateTime(utcTimestamp), date, time);
    }

    /**
     * A null timestamp throws NullPointerException at getTime(). The same holds for the other
     * Timestamp methods.
     */
    public static String formatTimestampDateTime(Context context, Timestamp timestamp) {
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime()), LordemexDateFormatter.amsterdamZone());
        String time = dateTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()));
        String date = dateTime.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
        return LordemexDateFormatter.formatDateAndTime(context, dateTime, date, time);
    }

    public static String formatShortDateTime(Context context, String utcTimestamp) {
        // Short forms on both sides, e.g. "02 Jan" and "00:30" for "2020-01-01 23:30:00", with the
        // date swapped for the today text when the day matches.
        String time = LordemexDateFormatter.formatShortTime(utcTimestamp);
        String date = LordemexDateFormatter.formatDateShort(utcTimestamp);
        return LordemexDateFormatter.formatRelativeDate(context, LordemexDateFormatter.parseDateTime(utcTimestamp), date, time);
    }

    public static String formatLongDateTime(Context context, String utcTimestamp) {
        String time = LordemexDateFormatter.formatShortTime(utcTimestamp);
        String date = LordemexDateFormatter.formatDateLong(utcTimestamp);
        // Long date with year plus a time without seconds, e.g. "02 Jan 2020" and "00:30" for
        // "2020-01-01 23:30:00".
        return LordemexDateFormatter.formatPrefixedDate(context, LordemexDateFormatter.parseDateTime(utcTimestamp), date, time);
    }

    public static String formatTimestampShort(Context context, Timestamp timestamp) {
        // The instant is shown in Amsterdam, e.g. 0 ms gives "01 Jan" and "01:00".
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime()), LordemexDateFormatter.amsterdamZone());
        String time = dateTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()));
        String date = dateTime.format(DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault()));
        return LordemexDateFormatter.formatRelativeDate(context, dateTime, date, time);
    }

    public static String formatDateOnly(Context context, String utcTimestamp) {
        String date = LordemexDateFormatter.formatDateLong(utcTimestamp);
        return LordemexDateFormatter.formatDayLabel(context, LordemexDateFormatter.parseDateTime(utcTimestamp), date);
    }

    /**
     * Gives "today" when d() matches today's, "yesterday" when it is one less, otherwise the
     * passed date text.
     */
    private static String formatDayLabel(Context context, ZonedDateTime dateTime, String date) {
        // Unlike formatRelativeDate, today is taken in the Amsterdam zone here.
        ZonedDateTime today = ZonedDateTime.now(LordemexDateFormatter.amsterdamZone());
        String label = date;
        if (dateTime.getDayOfYear() == today.getDayOfYear()) {
            label = context.getString(R.string.today);
        } else if (dateTime.getDayOfYear() == today.getDayOfYear() - 1) {
            label = context.getString(R.string.yesterday);
        }
        return label;
    }

    public static String formatTimeOfDay(String utcTimestamp) {
        // The summer-time check runs on the Amsterdam value built from the UTC text, but the
        // chosen helper then re-reads the original text at +02:00 or +01:00; e.g. "2020-07-01
        // 12:00:00" falls in summer, so it is read at +02:00 and printed as "12:00:00".
        ZonedDateTime dateTime = LordemexDateFormatter.parseDateTime(utcTimestamp);
        String formattedDateTime;
        // The offset applied depends on whether daylight saving time is in effect
        if (LordemexDateFormatter.isDaylightTime(dateTime)) {
            formattedDateTime = LordemexDateFormatter.formatTimePlusTwoDays(utcTimestamp);
        } else {
            formattedDateTime = LordemexDateFormatter.formatTimeNextDay(utcTimestamp);
        }
        return formattedDateTime;
    }

    public static String formatStoredDate(String utcTimestamp) {
        // Returns the Amsterdam wall time in the stored pattern, e.g. "2020-07-01 12:00:00" gives
        // "2020-07-01 14:00:00"; passing that result back into a String method here shifts it a
        // second time.
        return LordemexDateFormatter.toLocalDateString(utcTimestamp);
    }

    /**
     * Output uses the stored pattern, so it can be passed back into the String methods of this
     * class.
     */
    public static String formatTimestamp(Timestamp timestamp) {
        // The instant is printed as Amsterdam wall time, e.g. 0 ms gives "1970-01-01 01:00:00".
        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime()), LordemexDateFormatter.amsterdamZone());
        DateTimeFormatter formatter = storedDateFormatter();
        return localDateTime.format(formatter);
    }

    /**
     * A null or empty argument on either side yields true without parsing anything.
     */
    public static boolean isBeforeDate(String dateA, String dateB) {
        if (TextUtils.isEmpty(dateA) || TextUtils.isEmpty(dateB)) {
            return true;
        }
        ZonedDateTime timeA = LordemexDateFormatter.parseDateTime(dateA);
        ZonedDateTime timeB = LordemexDateFormatter.parseDateTime(dateB);
        // isBefore compares instants, so equal times give false.
        return timeA.isBefore(timeB);
    }

    /**
     * The text supplies no date, so year 0, January 1 are filled in to let a full LocalDateTime be
     * built.
     */
    public static LocalDateTime parseTime(String dateString) {
        // Accepts only two-digit "HH:mm", e.g. "07:45" gives 0000-01-01T07:45, while "7:45" or
        // text with a seconds part throws DateTimeParseException.
        return LocalDateTime.parse(
                dateString,
                new DateTimeFormatterBuilder()
                        .appendPattern("HH:mm")
                        .parseDefaulting(ChronoField.YEAR, 0L)
                        .parseDefaulting(ChronoField.MONTH_OF_YEAR, 1L)
                        .parseDefaulting(ChronoField.DAY_OF_MONTH, 1L)
                        .toFormatter()
        );
    }

    /**
     * Only c() and d() of the argument are kept. The date is always 1 January 2019 and seconds are
     * 0.
     */
    public static Date toDate(LocalDateTime localTime) {
        // Example: 07:45 becomes 2019-01-01T07:45 read at +01:00, the instant 06:45 UTC, whatever
        // the device zone.
        LocalDateTime localDateTime = LocalDateTime.of(2019, 1, 1, localTime.getHour(), localTime.getMinute(), 0);
        return DateTimeUtils.toDate(localDateTime.toInstant(ZoneOffset.ofHours(1)));
    }

    /**
     * Uses the device zone and locale and a slash pattern without seconds. Its output is not
     * accepted by the parsers above. Returns "" on failure.
     */
    public static String getCurrentDateTime() {
        try {
            // A new SimpleDateFormat on each call shares no instance between threads; example
            // output "2020/05/01 14:30".
            return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String formatHourMinuteString(String utcTimestamp) {
        return LordemexDateFormatter.formatHourMinute(utcTimestamp);
    }

    /**
     * No zone conversion takes place: the stored text is only reformatted, e.g. "2020-05-01
     * 14:30:00" becomes "14:30".
     */
    private static String formatHourMinute(String utcTimestamp) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
        LocalDateTime localDateTime = LocalDateTime.parse(utcTimestamp, storedDateFormatter());
        return localDateTime.format(formatter);
    }

    /**
     * Both parts come from the stored string. They fill the two arguments of R.string.date_format.
     */
    public static String formatDateWithTime(Context context, String utcTimestamp) {
        String time = LordemexDateFormatter.formatShortTime(utcTimestamp);
        String date = LordemexDateFormatter.formatDateShort(utcTimestamp);
        // Example: "2020-01-01 23:30:00" gives date "02 Jan" and time "00:30", with no today
        // replacement.
        return context.getString(R.string.date_format, date, time);
    }

    public static String formatTimestampRelative(Context context, Timestamp timestamp) {
        // Day label with the year, compared against today in Amsterdam, so a timestamp from the
        // current day gives the today text.
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime()), LordemexDateFormatter.amsterdamZone());
        String date = dateTime.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault()));
        return LordemexDateFormatter.formatDayLabel(context, dateTime, date);
    }

    public static String formatTimestampFull(Context context, Timestamp timestamp) {
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime()), LordemexDateFormatter.amsterdamZone());
        // Uses the same resource as formatDateWithTime but works from epoch milliseconds, and
        // there is no today or yesterday replacement.
        String time = dateTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()));
        String date = dateTime.format(DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault()));
        return context.getString(R.string.date_format, date, time);
    }
}
