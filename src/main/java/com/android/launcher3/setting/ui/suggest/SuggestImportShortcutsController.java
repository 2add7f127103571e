/*
 * Supplies package names of apps to suggest for locking. A lazily created process-wide instance
 * reads a JSON raw resource and caches its "apps" strings in lockedApps. It falls back to a fixed
 * built-in list when the resource yields nothing or cannot be read, and getDefaultLockedApps works
 * without an instance.
 */
package com.android.launcher3.setting.ui.suggest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;

import dcmobile.welvelix.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestImportShortcutsController {
    @SuppressLint("StaticFieldLeak")
    private static volatile SuggestImportShortcutsController sInstance;

    private Context context;
    private List<String> lockedApps;
    private static final ThLogger LOG = ThLogger.getLogger("SuggestImportShortcutsController");

    private SuggestImportShortcutsController(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the Activity
        // of the caller that created it.
        this.context = context.getApplicationContext();
        lockedApps = new ArrayList<>();
    }

    public static SuggestImportShortcutsController getInstance(Context context) {
        // Once the instance exists, the context passed by later callers is ignored.
        if (sInstance == null) {
            synchronized (SuggestImportShortcutsController.class) {
                if (sInstance == null) {
                    sInstance = new SuggestImportShortcutsController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A non-empty cache is returned directly, and it is the same list object on each call, so a
     * caller that edits the result edits the cache.
     */
    public final List<String> getLockedApps() {
        if (lockedApps != null && !lockedApps.isEmpty()) {
            return lockedApps;
        } else {
            BufferedReader reader = null;

            try {
                InputStream inputStream = this.context.getResources().openRawResource(R.raw.i);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();

                String line;
                // Lines are joined with newline separators only to rebuild the whole file text for
                // the JSON parser.
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                JSONObject jObj = new JSONObject(builder.toString());
                JSONArray array = jObj.getJSONArray("apps");

                for (int i = 0, length = array.length(); i < length; i++) {
                    String lockedApp = array.getString(i);
                    if (!TextUtils.isEmpty(lockedApp)) {
                        // Each entry is inserted at index 0, so the cache ends up reversed: a file
                        // listing a, b, c gives [c, b, a]. Empty strings are skipped.
                        this.lockedApps.add(0, lockedApp);
                    }
                }

                if (this.lockedApps != null && !this.lockedApps.isEmpty()) {
                    return this.lockedApps;
                } else {
                    // An empty result leaves the cache empty, so the next call reads the resource
                    // again.
                    LOG.error("Get empty lock apps from json file");
                    return getDefaultLockedApps();
                }
            } catch (JSONException | IOException e) {
                LOG.error("Get recommend to lock apps from json file failed", e);
                // Clearing drops the entries added before the failure, so a partly parsed file
                // never becomes the cache.
                lockedApps.clear();
                return getDefaultLockedApps();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    public static List<String> getDefaultLockedApps() {
        // A new list is built on every call, so callers may change it freely.
        List<String> lockApps = new ArrayList<String>();
        lockApps.add("com.facebook.katana");		//Facebook
        lockApps.add("com.tencent.mm");				//Weixin
        lockApps.add("com.whatsapp");				//WhatsApp
        lockApps.add("com.facebook.orca"); 	       	/*Messenger*/
        lockApps.add("com.tencent.mobileqq"); 		/*Tencent QQ*/
        lockApps.add("com.snapchat.android"); 		/*Snapchat*/
        lockApps.add("jp.naver.line.android"); 		/*LINE: FreeCalls&Messages*/
        lockApps.add("com.instagram.android");		/*Instagram*/
        lockApps.add("com.twitter.android");		/*Twitter*/
        lockApps.add("com.instagram.android"); 		/*Instagram*/
        lockApps.add("com.amazon.mShop.android.shopping"); 	/*Amazon*/
        lockApps.add("com.google.android.youtube");   	/*Youtube*/
        lockApps.add("com.google.android.youtube");  	/*Youtube*/


        return lockApps;
    }
}
