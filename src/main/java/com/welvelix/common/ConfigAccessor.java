/*
 * Abstract read side of configuration: subclasses answer lookups by ConfigKey, while the final
 * String overloads wrap a plain key name in a ConfigKey and delegate to them. A static helper
 * makes a random percentage sampling decision for callers that gate behaviour on a configured
 * percent.
 */
package com.welvelix.common;

import java.util.Random;

public abstract class ConfigAccessor {
    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("350A020B2B02350801090D382419091B1D0B330B1315"));

    public abstract boolean getBoolean(ConfigKey configKey, boolean defaultValue);

    public abstract String getString(ConfigKey configKey);

    public abstract String[] getStringArray(ConfigKey configKey);

    public abstract long getLong(ConfigKey configKey);

    public abstract long getTime(ConfigKey configKey, long defaultValue);

    public final String getString(String key) {
        return getString(new ConfigKey(key));
    }

    public final long getLong(String key) {
        return getLong(new ConfigKey(key));
    }

    public final String[] getStringArray(String key) {
        return getStringArray(new ConfigKey(key));
    }

    public final long getTime(String key, long defaultValue) {
        return getTime(new ConfigKey(key), defaultValue);
    }

    /**
     * Returns true with roughly the given percent chance. Zero or negative never samples, and 100
     * or more always does. Values from 0.1 up to 100 draw from 1 to 1000, a tenth-of-a-percent
     * step. Each call builds a new Random.
     */
    public static boolean isSampled(float percent) {
        if (percent <= 0.0f) {
            return false;
        }
        double percentage = percent;
        if (percentage < 0.1d) {
            // Scale small percentages by the number of decimal places they need
            double places = (int) Math.ceil(Math.abs((int) (Math.log10(percentage) * 100.0d) / 100.0d));
            int range = (int) Math.pow(10.0d, places) * 100;
            int randomNumber = new Random().nextInt(range) + 1;
            LOGGER.debug("Instant random number is: " + randomNumber + "/" + range);
            int numberOfPercentage = (int) (percent * (int) Math.pow(10.0d, places));
            LOGGER.debug("NumberOfPercentage is: " + numberOfPercentage);
            if (randomNumber > numberOfPercentage) {
                return false;
            }
        } else if (percent < 100.0f) {
            // For 25 the draw passes when it is at most 250 of 1000.
            int randomNumber = new Random().nextInt(1000) + 1;
            LOGGER.debug("Instant random number is: " + randomNumber + "/1000");
            if (randomNumber > percent * 10.0f) {
                return false;
            }
        }
        return true;
    }
}
