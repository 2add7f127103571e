/*
 * Turns raw configuration strings into ranges, timed entries, percentages, longs and choice lists.
 * A null value or one equal to the configured default counts as unset and yields null, -1 or 0,
 * depending on the method. Before numeric parsing, normalize resolves pipe-separated alternatives.
 * With brackets it picks the entry whose [min,max] range holds the fixed random number given at
 * construction; otherwise it picks at random by {weight}. Most parse failures are logged and
 * mapped to the same fallback values.
 */
package com.welvelix.common;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ConfigValueParser {

    static final ThLogger log = ThLogger
            .getLogger(ThLogger.decodeString("350A020B2B02350801090D3831170B1A0A343E1505021D"));

    /**
     * Per-user number that bracketed [min,max] choices are matched against; chooseByFixedNumber
     * refuses to choose while it is negative.
     */
    private int fixedRandomNumber = -1;

    /**
     * Raw value meaning not configured; every public parser compares against it with
     * TextUtils.equals before doing any work.
     */
    private String defaultValue;
    /**
     * A value exactly equal to this marker normalizes to the empty string.
     */
    private final String emptyMarker = "$$EMPTY$$";

    /**
     * String.split takes a regular expression, so the pipe must be escaped there; the plain form
     * serves contains checks.
     */
    private final String pipeRegex = "\\|";
    private final String pipeDelimiter = "|";

    private final String yesValue = "YES";
    private final String noValue = "NO";

    private final String openBrace = "{";
    private final String closeBrace = "}";

    private final String openBracket = "[";
    private final String closeBracket = "]";
    private final String comma = ",";

    private final String arrow = "->";

    public ConfigValueParser(int fixedRandomNumber, String defaultValue) {
        this.fixedRandomNumber = fixedRandomNumber;
        this.defaultValue = defaultValue;
    }

    /**
     * Parses "[min,max]" into a pair, for example " [10, 20] " gives (10, 20). Returns null for
     * unset input, missing brackets or comma, anything other than two parts, or a non-integer
     * bound. Nothing checks that min is at most max, and no normalize step runs here.
     */
    public final Pair<Integer, Integer> parseRange(String value) {
        if (isDefaultValue(value)) {
            return null;
        }

        value = value.trim();
        if (!value.startsWith(openBracket) || !value.endsWith(closeBracket) || !value.contains(comma)) {
            log.error("Range string is in wrong format: " + value + ", return default value");
            return null;
        }

        String strRange = value.substring(1, value.length() - 1);
        String[] temp = strRange.split(comma);
        // "[1,2,3]" splits into three parts and "[5,]" into one, because split drops trailing
        // empty strings; both are rejected.
        if (temp.length != 2) {
            log.error("Percentage string in wrong format: " + value + ", return default value");
            return null;
        }

        int min = 0, max = 0;

        try {
            min = Integer.valueOf(temp[0].trim());
            max = Integer.valueOf(temp[1].trim());
        } catch (Exception e) {
            log.error(e);
            return null;
        }

        return new Pair<>(min, max);
    }

    @SuppressWarnings("BoxingBoxedValue")
    public final List<Pair<String, Long>> parseTimedValues(String value) {
        if (isDefaultValue(value)) {
            return null;
        }

        value = value.trim();
        List<Pair<String, Long>> timedValues = new ArrayList<>();
        if (value.contains(pipeDelimiter)) {
            String[] temp = value.split(pipeRegex);
            for (String timedValueStr : temp) {
                Pair<String, Long> timedType = parseTimedEntry(timedValueStr);
                if (timedType != null) {
                    timedValues.add(timedType);
                }
            }
        } else {
            Pair<String, Long> timedValue = parseTimedEntry(value);
            if (timedValue != null) {
                timedValues.add(timedValue);
            }
        }
        return timedValues;
    }

    @SuppressWarnings("BoxingBoxedValue")
    private Pair<String, Long> parseTimedEntry(String value) {
        if (isDefaultValue(value)) {
            return null;
        }

        value = value.trim();
        // Pieces from parseTimedValues hold no pipe, so normalize can only turn the empty marker
        // into "", which then fails the arrow check.
        value = normalize(value);

        if (!value.contains(arrow)) {
            return null;
        }

        String[] temp = value.split(arrow);
        if (temp.length != 2) {
            return null;
        } else {
            Long timeoutMillis;
            try {
                timeoutMillis = parseTimeToMillis(temp[1].trim());
            } catch (NumberFormatException e) {
                log.error(e);
                return null;
            }
            return new Pair<>(temp[0].trim(), timeoutMillis);
        }
    }

    /**
     * Returns the number before a trailing "%", so "12.5%" gives 12.5, or -1 for unset, malformed
     * or non-numeric input. The value passes through normalize first, so "5%{1}|10%{3}" yields 5
     * or 10 chosen by weight.
     */
    public final float parsePercent(String percentStr) {
        if (isDefaultValue(percentStr)) {
            return -1;
        }

        percentStr = percentStr.trim();
        percentStr = normalize(percentStr);

        // The null check covers normalize finding no matching alternative; the length check
        // rejects a bare "%".
        if (percentStr == null || !percentStr.endsWith("%") || percentStr.length() <= 1) {
            log.error("Percentage string is in wrong format: " + percentStr + ", return default value");
            return -1;
        }

        float percent = -1;
        try {
            percent = Float.valueOf(percentStr.substring(0, percentStr.length() - 1));
        } catch (NumberFormatException e) {
            log.error(e);
        }
        return percent;
    }

    /**
     * Returns 0 for unset or unparsable input, which looks the same as a configured 0. A null from
     * normalize makes Long.parseLong throw NumberFormatException, which the catch below absorbs.
     */
    public final long parseLong(String longStr) {
        if (isDefaultValue(longStr)) {
            return 0;
        }

        longStr = longStr.trim();
        longStr = normalize(longStr);

        try {
            return Long.parseLong(longStr);
        } catch (NumberFormatException e) {
            log.error(e);
        }

        return 0;
    }

    /**
     * Keeps each non-empty pipe-separated choice. A plain choice always passes; a bracketed one
     * passes only when fixedRandomNumber lies in its inclusive range, and its bracket suffix is
     * cut off without a second trim. With the number 42, "a[0,49]|b[50,99]|c" gives ["a", "c"].
     * Malformed ranges are logged and skipped.
     */
    public final String[] selectByFixedNumber(String rawValue) {
        if (isDefaultValue(rawValue)) {
            return null;
        }

        rawValue = rawValue.trim();

        List<String> choices = new ArrayList<>();

        String[] choiceStrs = rawValue.split(pipeRegex);

        for (String choiceStr : choiceStrs) {
            choiceStr = choiceStr.trim();

            if (TextUtils.isEmpty(choiceStr)) {
                continue;
            }

            if (choiceStr.contains(openBracket)) {

                try {
                    String strRange = choiceStr.substring(
                            choiceStr.indexOf(openBracket) + 1,
                            choiceStr.indexOf(closeBracket));
                    String[] temp = strRange.trim().split(comma);
                    if (temp.length != 2) {
                        log.error("Cannot get range from " + strRange);
                        continue;
                    }
                    int min = Integer.valueOf(temp[0].trim());
                    int max = Integer.valueOf(temp[1].trim());
                    // Both bounds are inclusive, so with 42 the range [42,42] matches.
                    if (min > fixedRandomNumber || max < fixedRandomNumber) {
                        log.debug("User random number doesn't hit. FixedRandomNumber: "
                                + fixedRandomNumber + ", Range: " + strRange);
                        continue;
                    }
                    choiceStr = choiceStr.substring(0, choiceStr.indexOf(openBracket));
                } catch (Exception e) {
                    log.error(e);
                    continue;
                }
            }

            choices.add(choiceStr);
        }
        return choices.toArray(new String[choices.size()]);
    }

    /**
     * With a null defaultValue, only null counts as unset.
     */
    final boolean isDefaultValue(String rawValue) {
        return rawValue == null || TextUtils.equals(rawValue, defaultValue);
    }

    /**
     * Resolves a pipe-separated value to a single alternative: by range when any "[" appears,
     * otherwise by weight. A value without pipes comes back unchanged. The result is null when no
     * alternative is chosen, and the argument must be non-null.
     */
    final String normalize(String value) {
        String chosenValue = value;
        if (value.contains(pipeDelimiter)) {
            if (value.contains(openBracket)) {
                chosenValue = pickByRange(value);
            } else {
                chosenValue = pickWeighted(value);
            }
        }

        // The original value is compared, so the marker works only when it stands alone, not as
        // one of the alternatives.
        if (emptyMarker.equals(value)) {
            return "";
        }

        return chosenValue;
    }

    /**
     * Each alternative may carry a "{n}" weight, which defaults to 1; "x{3}|y" gives x weight 3
     * and y weight 1. An alternative with a malformed weight is skipped, and the text before the
     * brace is kept untrimmed.
     */
    private String pickWeighted(String choiceStr) {
        if (choiceStr == null) {
            return null;
        }

        String DataWithWeightChosen = null;
        if (choiceStr.contains(pipeDelimiter)) {
            String[] temp = choiceStr.split(pipeRegex);
            List<WeightedEntry> choices = new ArrayList<>();
            for (String t : temp) {
                t = t.trim();
                String choice;
                int weight = 1;
                if (t.contains(openBrace)) {
                    try {
                        String weightStr = t.substring(t.indexOf(openBrace) + 1, t.indexOf(closeBrace));
                        weight = Integer.valueOf(weightStr);
                        choice = t.substring(0, t.indexOf(openBrace));
                    } catch (Exception e) {
                        log.error(e);
                        continue;
                    }
                } else {
                    choice = t;
                }

                choices.add(new WeightedEntry(choice, weight));
            }

            DataWithWeightChosen = chooseWeighted(choices);
        }
        return DataWithWeightChosen;
    }

    @SuppressWarnings("ConstantConditions")
    private static String chooseWeighted(List<WeightedEntry> choices) {
        int totalWeight = 0;
        for (WeightedEntry c : choices) {
            totalWeight += c.weight;
        }

        log.debug("Total weight: " + totalWeight);
        if (totalWeight <= 0) {
            return null;
        }

        Random random = new Random();
        // nextInt needs a positive bound, which the total check above guarantees.
        int randomNumber = random.nextInt(totalWeight);

        log.debug("randomNumber: " + randomNumber);

        String DataWithWeightChosen = null;
        int temp = 0;
        for (WeightedEntry choice : choices) {
            temp += choice.weight;
            if (randomNumber < temp) {
                DataWithWeightChosen = choice.value;
                log.debug("DataWithWeightChosen: " + DataWithWeightChosen);
                break;
            }
        }

        return DataWithWeightChosen;
    }

    /**
     * Builds entries from "value[min,max]" parts. A part without brackets keeps the range [0,0],
     * so it matches only when the fixed number is 0. Parts with malformed ranges are skipped.
     */
    private String pickByRange(String rawValue) {
        String chosenValue = null;
        if (rawValue.contains(pipeDelimiter)) {
            String[] choiceStrs = rawValue.split(pipeRegex);

            List<RangeEntry> choices = new ArrayList<>();
            for (String choiceStr : choiceStrs) {
                choiceStr = choiceStr.trim();

                int min = 0, max = 0;
                if (choiceStr.contains(openBracket)) {
                    try {
                        String strRange = choiceStr.substring(
                                choiceStr.indexOf(openBracket) + 1,
                                choiceStr.indexOf(closeBracket));
                        String[] temp = strRange.trim().split(comma);
                        if (temp.length != 2) {
                            log.error("Cannot get range from " + strRange);
                            continue;
                        }
                        min = Integer.valueOf(temp[0].trim());
                        max = Integer.valueOf(temp[1].trim());
                        choiceStr = choiceStr.substring(0, choiceStr.indexOf(openBracket));
                    } catch (Exception e) {
                        log.error(e);
                        continue;
                    }
                }
                choices.add(new RangeEntry(choiceStr, min, max));
            }

            chosenValue = chooseByFixedNumber(choices);
        }
        return chosenValue;
    }

    /**
     * The first entry whose inclusive range holds the number wins, so when ranges overlap, the
     * earlier entry takes priority.
     */
    private String chooseByFixedNumber(List<RangeEntry> choices) {
        if (fixedRandomNumber < 0) {
            log.error("mFixedRandomNumber not initialized");
            return null;
        }

        log.debug("mFixedRandomNumber: " + fixedRandomNumber);

        String chosenValue = null;
        for (RangeEntry choice : choices) {
            if (fixedRandomNumber >= choice.min && fixedRandomNumber <= choice.max) {
                chosenValue = choice.value;
                log.debug("Choose " + chosenValue);
                break;
            }
        }

        return chosenValue;
    }

    /**
     * Converts a number with suffix s, m, h or d into milliseconds, so "2h" gives 2 * 60 * 60 *
     * 1000 = 7200000. Returns -1 for null or an unknown suffix, but throws NumberFormatException
     * when the text before the suffix is not a long. "500ms" ends in "s", so it fails that way.
     */
    static long parseTimeToMillis(String timeStr) {
        if (timeStr == null) {
            log.error("TimeStr is null");
            return -1;
        }

        long timeout = -1;
        if (timeStr.endsWith("s")) {
            timeout = Long.valueOf(timeStr.substring(0, timeStr.length() - 1)) * 1000;
        } else if (timeStr.endsWith("m")) {
            timeout = Long.valueOf(timeStr.substring(0, timeStr.length() - 1)) * 60 * 1000;
        } else if (timeStr.endsWith("h")) {
            timeout = Long.valueOf(timeStr.substring(0, timeStr.length() - 1)) * 60 * 60 * 1000;
        } else if (timeStr.endsWith("d")) {
            timeout = Long.valueOf(timeStr.substring(0, timeStr.length() - 1)) * 24 * 60 * 60 * 1000;
        } else {
            log.error("Unexpected timeStr:" + timeStr);
        }

        return timeout;
    }

    /**
     * One weighted alternative for chooseWeighted.
     */
    private final class WeightedEntry {
        String value;
        int weight;

        WeightedEntry(String value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * One alternative together with its inclusive range bounds.
     */
    private final class RangeEntry {
        String value;
        int min;
        int max;

        RangeEntry(String value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }
}
