/*
 * Implements config lookups over a pluggable RemoteConfigSource. Each getter checks readiness,
 * resolves the ConfigKey to a concrete name through KeyResolver, whose checker asks the source
 * whether a key exists, then reads the raw string from the source and hands it to a
 * ConfigValueParser. init must run before any getter returns a real value. Until then, or when the
 * source is not ready or the key resolves to nothing, getters return the caller's default, null or
 * 0. The fields are volatile, so values set by init are seen by other threads.
 */
package com.welvelix.common;

import android.text.TextUtils;
import android.util.Pair;

public class RemoteConfigBase extends ConfigAccessor {
    public static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("250E1C010D021B081B0A273009100E082C0B311304080303012D"));
    public volatile ConfigValueParser valueParser;
    public volatile RemoteConfigSource configSource;
    public volatile KeyResolver keyResolver;
    /**
     * Reads configSource on every call, so it follows whichever source init last installed.
     */
    private final KeyResolver.KeyChecker keyChecker = new KeyResolver.KeyChecker() {
        @Override
        public final boolean check(String str) {
            return RemoteConfigBase.this.configSource.hasKey(str);
        }
    };

    /**
     * Must be called before any lookup; calling it again replaces the source, the parser and the
     * resolver.
     */
    public final void init(RemoteConfigSource remoteConfigSource, ConfigValueParser configValueParser) {
        this.configSource = remoteConfigSource;
        this.valueParser = configValueParser;
        this.keyResolver = new KeyResolver(this.keyChecker);
    }

    @Override
    public final boolean getBoolean(ConfigKey configKey, boolean defaultValue) {
        if (isReady()) {
            String key = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            String string = this.configSource.getString(key);
            // The parser is copied to a local, so one call uses the same parser throughout even if
            // init runs concurrently.
            ConfigValueParser configValueParser = this.valueParser;
            // When the parser reports the raw string as a default value, the caller's default is
            // returned.
            if (configValueParser.isDefaultValue(string)) {
                return defaultValue;
            }
            string = configValueParser.normalize(string.trim());
            // Only YES or NO, in any case and after normalizing, map to a boolean: yes gives true,
            // while values such as true or 1 log an error and return the default.
            if ("YES".equalsIgnoreCase(string)) {
                return true;
            }
            if ("NO".equalsIgnoreCase(string)) {
                return false;
            }
            ConfigValueParser.log.error("Boolean string " + string + ", return default value");
            return defaultValue;
        }
        LOGGER.warn("getBooleanWithYesOrNo. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue: " + defaultValue);
        return defaultValue;
    }

    @Override
    public final long getTime(ConfigKey configKey, long defaultValue) {
        if (isReady()) {
            String key = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            String string = this.configSource.getString(key);
            ConfigValueParser configValueParser = this.valueParser;
            if (configValueParser.isDefaultValue(string)) {
                return defaultValue;
            }
            string = configValueParser.normalize(string.trim());
            long time;
            try {
                // A format error and a negative result are both treated as invalid; either way the
                // default is returned after logging.
                time = ConfigValueParser.parseTimeToMillis(string);
            } catch (NumberFormatException e) {
                time = -1;
            }
            if (time >= 0) {
                return time;
            }
            ConfigValueParser.log.error("Time string is in wrong format: " + string + ", return default value");
            return defaultValue;
        }
        LOGGER.warn("getTime. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue: " + defaultValue);
        return defaultValue;
    }

    public final Pair<Integer, Integer> getRange(ConfigKey configKey) {
        if (isReady()) {
            String key = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(key)) {
                LOGGER.debug("KeyStr is empty");
                return null;
            }
            String string = this.configSource.getString(key);
            // Handling of the raw string, including invalid input, is left to the parser; null
            // here means the key did not resolve or the config is not ready.
            return this.valueParser.parseRange(string);
        }
        LOGGER.warn("getRange. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue: " + null);
        return null;
    }

    @Override
    public final String getString(ConfigKey configKey) {
        if (isReady()) {
            String key = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(key)) {
                LOGGER.debug("KeyStr is empty");
                return null;
            }
            String string = this.configSource.getString(key);
            ConfigValueParser configValueParser = this.valueParser;
            if (configValueParser.isDefaultValue(string)) {
                return null;
            }
            // The value is trimmed before it is normalized.
            return configValueParser.normalize(string.trim());
        }
        LOGGER.warn("getString. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue:" + null);
        return null;
    }

    @Override
    public final long getLong(ConfigKey configKey) {
        if (isReady()) {
            String resolveKey = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(resolveKey)) {
                LOGGER.debug("KeyStr is empty for get long. key: " + configKey.toString());
                // Fall back to the plain key name
                String str = configKey.name;
                // With an empty name there is nothing to read, so 0 is returned.
                if (TextUtils.isEmpty(str)) {
                    return 0;
                }
                long j2;
                RemoteConfigSource remoteConfigSource = this.configSource;
                long j3 = remoteConfigSource.getLong(str);
                remoteConfigSource = this.configSource;
                if (j3 == 0) {
                    j2 = 0;
                } else {
                    j2 = j3;
                }
                return j2;
            }
            String string = this.configSource.getString(resolveKey);
            // Unlike the fallback, a resolved key is read as a string and converted by the parser.
            return this.valueParser.parseLong(string);
        }
        LOGGER.warn("getLong. RemoteConfigController is not ready, return default. Key: " + configKey + ", defaultValue:0");
        return 0;
    }

    @Override
    public final String[] getStringArray(ConfigKey configKey) {
        if (isReady()) {
            String key = this.keyResolver.resolveKey(configKey);
            if (TextUtils.isEmpty(key)) {
                LOGGER.debug("KeyStr is empty");
                return null;
            }
            String string = this.configSource.getString(key);
            // The parser builds the array from the single raw string.
            return this.valueParser.selectByFixedNumber(string);
        }
        LOGGER.warn("getStringArray. RemoteConfigController is not ready, return default. Key: " + configKey);
        return null;
    }

    /**
     * Ready only after init has set the source, the parser and the resolver, and the source itself
     * reports ready.
     */
    public final boolean isReady() {
        return (this.configSource == null || !this.configSource.isReady() || this.valueParser == null || this.keyResolver == null) ? false : true;
    }
}
