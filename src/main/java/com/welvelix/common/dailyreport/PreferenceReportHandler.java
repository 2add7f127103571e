/*
 * Reports selected SharedPreferences values as daily-report items, driven by a remote-config
 * entry. The entry is a URL-encoded JSON array of objects with file_name, key and type fields.
 * getData decodes it and builds one item per object through buildFeatureDataItem. Each item's key
 * joins the file name and preference key with a double underscore, and its value is the preference
 * read as text.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.ThLogger;
import com.welvelix.report.FeatureHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceReportHandler implements FeatureHandler {
    private static final ThLogger logger = ThLogger.getLogger("PreferenceFeatureReportHandler");

    @Override
    public List<DataItem> getData(Context context) {
        List<DataItem> l = new ArrayList<>();
        String p = RemoteConfigManager.getInstance().getString("PreferenceReportParameter");
        // A missing parameter, like malformed JSON, returns null rather than an empty list.
        if (TextUtils.isEmpty(p)) {
            logger.error("Parameter for PreferenceReportParameter is empty.");
            return null;
        }
        p = Uri.decode(p);
        logger.debug("PreferenceReportParameter: " + p);

        try {
            JSONArray array = new JSONArray(p);
            int n = array.length();
            for (int i = 0; i < n; ++i) {
                // An object that fails validation adds a null element instead of being skipped, so
                // the list keeps one slot per array entry. A JSONException on any entry discards
                // the whole list.
                l.add(buildFeatureDataItem(context, array.getJSONObject(i)));
            }
            return l;
        } catch (JSONException e) {
            logger.error(e);
            return null;
        }
    }

    @Nullable
    private static DataItem buildFeatureDataItem(Context context, JSONObject object) throws JSONException {
        // 1. Get filename.
        String fileName = object.getString("file_name");
        // getString throws JSONException when the field is absent, which ends getData. Only a
        // field that is present but empty returns null here.
        if (TextUtils.isEmpty(fileName)) {
            logger.debug("FileName is empty");
            return null;
        }

        // 2. Get key.
        String key = object.getString("key");
        if (TextUtils.isEmpty(key)) {
            logger.debug("Key is empty");
            return null;
        }

        // 3. Get type.
        String type = object.getString("type");
        if (TextUtils.isEmpty(type)) {
            logger.debug("Type is empty");
            return null;
        }

        // 4. Get SharedPreferences from file name.
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (sp ==  null) {
            logger.error("getSharedPreferences is null. FileName: " + fileName);
            return null;
        }

        // 5. Check if the key exists.
        String value;
        // An absent key is reported as the literal "DEFAULT" without checking the type, so even an
        // unknown type yields an item in this case.
        if (!sp.contains(key)) {
            value = "DEFAULT";
        } else {
            // 6. Get value.
            try {
                // Supported types are string, boolean, int and long. If the stored value has a
                // different type, for example type "int" for a stored string, the
                // ClassCastException is reported as "Exception: " plus its message instead of
                // dropping the item.
                switch (type) {
                    case "string":
                        value = sp.getString(key, null);
                        break;
                    case "boolean":
                        value = String.valueOf(sp.getBoolean(key, false));
                        break;
                    case "int":
                        value = String.valueOf(sp.getInt(key, 0));
                        break;
                    case "long":
                        value = String.valueOf(sp.getLong(key, 0));
                        break;
                    default:
                        logger.error("Unknown type: " + type);
                        return null;
                }
            } catch (ClassCastException e) {
                logger.error(e);
                value = "Exception: " + e.getMessage();
            }
        }

        // For example, file "settings" and key "theme" give "settings__theme".
        String dataItemKey = fileName + "__" + key;
        logger.debug("Preference FeatureDataItem Key:" + dataItemKey + "  value:" + value);
        // 7. Build DataItem.
        return new DataItem(dataItemKey, value);
    }
}
