// Stand-in for Google Tag Manager's Container (not served by any registry here): the values of
// a container file, a JSON object of keys and values.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public final class Container {

    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }
}
