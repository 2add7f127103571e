package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    public String prefsName;

    public PrefsHelper(String str) {
        this.prefsName = str;
    }

    public final String getString(Context context, String str, String str2) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return str2;
        }
        return sharedPreferences.getString(str, str2);
    }

    public final boolean putString(Context context, String str, String str2) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putString(str, str2);
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String str, boolean z) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return z;
        }
        return sharedPreferences.getBoolean(str, z);
    }

    public final boolean putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putBoolean(str, z);
        return editor.commit();
    }

    public final long getLong(Context context, String str, long j) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return j;
        }
        return sharedPreferences.getLong(str, j);
    }

    public final boolean putLong(Context context, String str, long j) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong(str, j);
        return editor.commit();
    }

    public final int getInt(Context context, String str, int i) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return i;
        }
        return sharedPreferences.getInt(str, i);
    }

    public final boolean putInt(Context context, String str, int i) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt(str, i);
        return editor.commit();
    }

    public final SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, 0);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.edit();
    }
}
