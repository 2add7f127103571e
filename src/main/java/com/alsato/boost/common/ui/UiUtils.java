/*
 * Static helpers for UI text and navigation: file sizes, temperatures, relative times and dates,
 * closing a dialog fragment found by tag, and sending the user to the home screen. Both
 * relative-time formatters use the same time buckets and depend on getDayStartMillis and
 * getWeekStartMillis. Those two cache their results in static fields and recompute them once the
 * current time leaves the cached window. Future dates, and text that fails to format, fall back to
 * formatDate.
 */
package com.alsato.boost.common.ui;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.util.Pair;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.res.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public final class UiUtils {

    /**
     * Start of the current local day in epoch millis; 0 means not yet computed, and the value is
     * reused only while now lies strictly inside the following 24 hours.
     */
    private static long cachedDayStart;
    /**
     * Start of the current week (Sunday midnight) in epoch millis, with the same 0-means-unset
     * rule and a seven-day reuse window.
     */
    private static long cachedWeekStart;

    public static void dismissDialogFragment(FragmentActivity activity, String fragmentTag) {
        // The tag must name a DialogFragment or this cast throws; an unknown tag gives null and
        // nothing happens.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (dialog == null) {
            return;
        }

        if (dialog instanceof ThemedDialogFragment) {
            ((ThemedDialogFragment) dialog).closeDialog(activity);
        } else {
            // dismiss commits a fragment transaction, which can throw once the activity state is
            // saved; any exception here is swallowed.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
    /**
     * Sizes below 1024, including negative ones, are returned unscaled, in bytes. Otherwise z is floor(log
     * base 1024 of the size) and is at least 1, so it picks a letter from "KMGTPE". For example,
     * 1536 gives z = 1 and ("1.5", "KB").
     */
    public static Pair<String, String> formatFileSize(long filzeSize) {
        // Zero is special-cased as "0" KB rather than bytes, which also keeps log(0), negative
        // infinity, out of the calculation below.
        if (filzeSize == 0L) {
            return new Pair<>("0", "KB");
        }

        if (filzeSize < 1024L) {
            return new Pair<>(String.valueOf(filzeSize), "B");
        }

        int z = (int) (Math.log(filzeSize) / Math.log(1024L));
        // The largest long is below 1024^7, so z is at most 6 and the index stays within "KMGTPE".
        String sizeSuffix = "" + "KMGTPE".charAt(z - 1);
        // Locale.US keeps '.' as the decimal separator whatever the device locale.
        return new Pair<>(String.format(Locale.US, "%.1f", (double) filzeSize / Math.pow(1024L, z)), sizeSuffix + "B");
    }
    public static String formatTemperature(Context context, float temperatureInC) {
        int temperatureUnit = CommonSettings.getTemperatureUnit(context);
        // Unit 1 is Celsius
        if (temperatureUnit == 1) {
            return context.getString(R.string.temperature_in_c, temperatureInC);
        } else {

            // Any unit other than 1 passes the Celsius reading through
            // CpuCoolerManager.normalizeTemperature and formats it with the Fahrenheit string.
            float temperatureF = CpuCoolerManager.normalizeTemperature(temperatureInC);
            return context.getString(R.string.temperature_in_f, temperatureF);
        }
    }

    public static String formatTemperatureDelta(Context context, float delta) {
        int temperatureUnit = CommonSettings.getTemperatureUnit(context);
        if (temperatureUnit == 1) {
            return context.getString(R.string.temperature_in_c, delta);
        } else {
            // A delta must not carry the mapping's fixed offset, so the mapped values at 100 and
            // 100 + delta are subtracted; if the mapping were F = 1.8C + 32, a delta of 5 would
            // give 9.
            float deltaF = CpuCoolerManager.normalizeTemperature(100f + delta) - CpuCoolerManager.normalizeTemperature(100f);
            return context.getString(R.string.temperature_in_f, deltaF);
        }
    }

    /**
     * Returns the start of today, cached for one day.
     */
    private static long getDayStartMillis() {
        long current = System.currentTimeMillis();
        // Now must be after the cached start and less than one day past it, so reaching the next
        // midnight or moving the clock backwards forces a recompute.
        if (cachedDayStart > 0 && current > cachedDayStart && current < cachedDayStart + DateUtils.DAY_IN_MILLIS) {
            return cachedDayStart;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(current));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cachedDayStart = calendar.getTime().getTime();
        return cachedDayStart;
    }

    /**
     * Returns the start of the current week counted from Sunday, cached for one week.
     */
    private static long getWeekStartMillis() {
        long current = System.currentTimeMillis();
        if (cachedWeekStart > 0 && current > cachedWeekStart && current < cachedWeekStart + 7 * DateUtils.DAY_IN_MILLIS) {
            return cachedWeekStart;
        }

        long dayStart = getDayStartMillis();
        Calendar calendar = Calendar.getInstance(LocaleUtils.getLocale());
        calendar.setTime(new Date(current));
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday in every locale, so stepping back
        // (value - 1) days from today's midnight lands on Sunday; on a Wednesday (4) that is 3
        // days back.
        cachedWeekStart = dayStart - (calendar.get(Calendar.DAY_OF_WEEK) - 1) * DateUtils.DAY_IN_MILLIS;
        return cachedWeekStart;
    }

    public static String formatRelativeTime(Context context, long timeMillis) {
        long current = System.currentTimeMillis();
        long difference = Math.abs(current - timeMillis);
        String result = "";
        Date date = new Date(timeMillis);

        try {
            if (current < timeMillis) {
                result += formatDate(timeMillis);
            } else if (difference < DateUtils.MINUTE_IN_MILLIS) {
                // less than 1 min
                result = context.getString(R.string.just_now);
            } else if (difference < DateUtils.HOUR_IN_MILLIS) {
                // less than 1 hr
                CharSequence ago = DateUtils.getRelativeTimeSpanString(timeMillis, current, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                if (ago != null) {
                    result = ago.toString();
                }
            } else {
                // Buckets are tested from newest to oldest; on a Sunday the week start equals
                // today's start, and on a Monday the yesterday bucket covers the whole week so
                // far, so weekday names appear only from Tuesday on.
                long dayStart = getDayStartMillis();
                if (timeMillis > dayStart) {
                    // within the day
                    result = context.getString(R.string.today);
                } else if (timeMillis > dayStart - DateUtils.DAY_IN_MILLIS) {
                    // within the yesterday
                    result = context.getString(R.string.yesterday);
                } else if (timeMillis > getWeekStartMillis()) {
                    // within the week
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE", LocaleUtils.getLocale());
                    result = sdf.format(date);
                } else {
                    // long before
                    CharSequence ago = DateUtils.getRelativeTimeSpanString(timeMillis, current, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    // A null span leaves the empty string result started with.
                    if (ago != null) {
                        result = ago.toString();
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            // If building the text throws UnknownFormatConversionException, the plain MM/dd/yyyy
            // date is used.
            result = formatDate(timeMillis);
        }


        return result;
    }

    public static String formatRelativeDateTime(Context context, long timeMillis) {
        long current = System.currentTimeMillis();
        long difference = Math.abs(current - timeMillis);
        String result = "";
        Date date = new Date(timeMillis);
        // Formatted once, with a leading space so each bucket can append it directly, for example
        // the today string followed by " 14:05" in 24-hour form.
        String hourAndMinutes = new SimpleDateFormat(" HH:mm", Locale.US).format(date);

        try {
            if (current < timeMillis) {
                result += formatDate(timeMillis) + hourAndMinutes;
            } else if (difference < DateUtils.MINUTE_IN_MILLIS) {
                // less than 1 min
                result = context.getString(R.string.just_now);
            } else if (difference < DateUtils.HOUR_IN_MILLIS) {
                // less than 1 hr
                CharSequence ago = DateUtils.getRelativeTimeSpanString(timeMillis, current, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                // Unlike formatRelativeTime, a null span falls back to the time rather than an
                // empty string.
                result = ago != null ? ago.toString() : hourAndMinutes;
            } else {
                long dayStart = getDayStartMillis();
                if (timeMillis > dayStart) {
                    // within the day
                    result = context.getString(R.string.today) + hourAndMinutes;
                } else if (timeMillis > dayStart - DateUtils.DAY_IN_MILLIS) {
                    // within the yesterday
                    result = context.getString(R.string.yesterday) + hourAndMinutes;
                } else if (timeMillis > getWeekStartMillis()) {
                    // within the week
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE", LocaleUtils.getLocale());
                    result = sdf.format(date) + hourAndMinutes;
                } else {
                    // long before
                    CharSequence ago = DateUtils.getRelativeTimeSpanString(timeMillis, current, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    result = (ago != null ? ago.toString() : "") + hourAndMinutes;
                }
            }
        } catch (UnknownFormatConversionException e) {
            result = formatDate(timeMillis) + hourAndMinutes;
        }


        return result;
    }

    public static String formatDate(long timeMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date date = new Date();
        date.setTime(timeMillis);
        return simpleDateFormat.format(date);
    }
    public static void goHome(Context context) {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher; FLAG_ACTIVITY_NEW_TASK is needed when
        // context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            context.startActivity(intent);
        } catch (Exception e) {

            // A failed launch is reported to Crashlytics and swallowed, so callers see no
            // exception.
            Crashlytics.logException(e);
        }
    }
}
