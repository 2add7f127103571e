/*
 * Thin wrapper over one named SharedPreferences file. Each getter reopens the file by prefsName
 * and falls back to the caller's default, and each setter writes a single value through a fresh
 * editor.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    /**
     * Public and mutable; changing it redirects every later read and write to another preferences
     * file.
     */
    public String prefsName;

    public PrefsHelper(String str) {
        this.prefsName = str;
    }

    public final String getString(Context context, String key, String defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE. A null preferences object yields the default instead of
        // failing.
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Writes synchronously with commit and returns its result; it also returns false when no
     * editor could be obtained.
     */
    public final boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString(key, value);
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public final boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Like the other setters, each call commits on its own, so several values written in a row are
     * saved as separate commits.
     */
    public final boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong(key, value);
        return editor.commit();
    }

    public final int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getInt(key, defaultValue);
    }

    public final boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Returns a new editor, or null when the file cannot be opened; changes made through it
     * persist only after the caller calls commit or apply.
     */
    public final SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.edit();
    }
}
