/*
 * Queries a separate app-hiding package through its content provider. It builds signed query URIs,
 * reads back which packages that provider reports as hidden, and checks that the provider's
 * package is installed at a minimum version. Each query URI carries a nonce, a signature of that
 * nonce from SignatureUtils, and a hidden_app parameter. Exceptions thrown while querying are
 * logged and turned into a negative or empty result rather than passed on.
 */
package com.android.launcher3.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.crypto.SignatureUtils;
import com.android.launcher3.data.HiddenAppInfo;
import com.welvelix.common.ThLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppHiderClient {

    private static final ThLogger LOG = ThLogger.getLogger("AppHiderContentHost");

    /**
     * Both endpoints below are appended to this authority: hidden_app for one package, hidden_apps
     * for the full list.
     */
    private static final Uri AUTHORITY_URI = Uri.parse("content://com.welvelix.apphider.hidden-apps");
    private static final Uri HIDDEN_APP_URI = Uri.withAppendedPath(AUTHORITY_URI, "hidden_app");
    private static final Uri HIDDEN_APPS_URI = Uri.withAppendedPath(AUTHORITY_URI, "hidden_apps");

    /**
     * Application context, so the client holds no reference to a shorter-lived Activity.
     */
    private Context appContext;

    public AppHiderClient(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isAppHidden(Context context, String packageName) {
        boolean isHidden = false;
        // Queries carry a nonce and a signature derived from it
        Uri.Builder builder = HIDDEN_APP_URI.buildUpon();
        // The nonce here is the current calendar date in the device's default locale and time
        // zone, so every query on the same day carries the same nonce and signature.
        // queryHiddenApps uses epoch milliseconds instead.
        String nonce = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        builder.appendQueryParameter("nonce", nonce);
        // Signs the nonce with a fixed key string and appends the result, so the provider receives
        // both the nonce and its signature.
        String signature = SignatureUtils.sign(nonce, "SIGNATURE_KEY_PLACEHOLDER");
        builder.appendQueryParameter("signature", signature);
        builder.appendQueryParameter("hidden_app", packageName);
        Uri uri = builder.build();
        if (uri != null) {
            Cursor cursor = null;
            try {
                // Passes an empty projection because only the row count matters. Any row means
                // hidden; a null cursor, zero rows or a thrown exception all leave the result
                // false.
                cursor = context.getContentResolver().query(uri, new String[0], null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isHidden = true;
                }
            } catch (Exception e) {
                LOG.error("AppHider NOT Installed: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isHidden;
    }

    /**
     * Returns the open cursor as is, so the caller owns it and must close it; returns null if the
     * query throws. The hidden_app parameter is "default" rather than a package name.
     */
    public final Cursor queryHiddenApps() {
        Uri.Builder builder = HIDDEN_APPS_URI.buildUpon();
        String nonce = String.valueOf(System.currentTimeMillis());
        builder.appendQueryParameter("nonce", nonce);
        String signature = SignatureUtils.sign(nonce, "SIGNATURE_KEY_PLACEHOLDER");
        builder.appendQueryParameter("signature", signature);
        builder.appendQueryParameter("hidden_app", "default");
        Uri uri = builder.build();
        if (uri != null) {
            LOG.debug("Hidden app query uri: " + uri.toString());
            try {
                return appContext.getContentResolver().query(uri, new String[0], null, null, null);
            } catch (Exception e) {
                LOG.error("AppHider NOT Installed, e: ", e);
            }
        }
        return null;
    }

    public final List<HiddenAppInfo> getHiddenAppInfos() {
        List<HiddenAppInfo> hiddenAppInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryHiddenApps();
            // moveToFirst returns false on an empty cursor, so the do-while body never runs and an
            // empty list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HiddenAppInfo appInfo = new HiddenAppInfo();
                    // getColumnIndexOrThrow throws if the provider has no "package" column. The
                    // catch below then returns the rows already collected, which is none in that
                    // case because the first row already fails.
                    appInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package"));
                    hiddenAppInfos.add(appInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOG.error("AppHider NOT Installed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hiddenAppInfos;
    }

    public final boolean isAppHiderInstalled() {
        PackageInfo packageInfo;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo("com.welvelix.apphider", 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("=> AppHider not installed, e: ", e);
            packageInfo = null;
        }
        int VALID_VERSION = 10;
        // Requires a versionCode of at least 10. A missing package leaves packageInfo null and
        // gives false, and so does an older build.
        return packageInfo != null && packageInfo.versionCode >= VALID_VERSION;
    }

}
