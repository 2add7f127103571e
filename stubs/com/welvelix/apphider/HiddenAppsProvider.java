// Stand-in for the App Hider app's provider (content://com.welvelix.apphider.hidden-apps), another app that is not part of this project.
package com.welvelix.apphider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Answers the launcher's questions as the App Hider does: /hidden_apps lists the hidden
 * packages in the column "package", /hidden_app gives the row of the package named by the query
 * parameter hidden_app when it is hidden. A query without a nonce and signature gets nothing.
 */
public class HiddenAppsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.welvelix.apphider.hidden-apps";
    /** The packages the App Hider hides. */
    public static final Set<String> hiddenPackages = new LinkedHashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"package"});
        if (TextUtils.isEmpty(uri.getQueryParameter("nonce")) || TextUtils.isEmpty(uri.getQueryParameter("signature"))) {
            return cursor;
        }
        if ("hidden_apps".equals(uri.getLastPathSegment())) {
            for (String packageName : hiddenPackages) {
                cursor.addRow(new Object[]{packageName});
            }
        } else if ("hidden_app".equals(uri.getLastPathSegment())) {
            String packageName = uri.getQueryParameter("hidden_app");
            if (hiddenPackages.contains(packageName)) {
                cursor.addRow(new Object[]{packageName});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
