package com.welvelix.common.appcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welvelix.common.crypto.DesCrypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCommContentProviderTest {

    private static final Uri BASE = Uri.parse("content://dcmobile.welvelix.launcher.appcomm/v2");

    @Test
    public void signedQueriesGetTheHandlersDataAndOthersNothing() throws Exception {
        AppCommManager.getInstance().jsonHandlers.put("status", new AppCommJsonHandler() {
            @Override
            public JSONObject buildJson() {
                try {
                    return new JSONObject().put("pro", false);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        AppCommManager.getInstance().cursorHandlers.put("apps", new AppCommCursorHandler() {
            @Override
            public Cursor buildCursor() {
                MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
                cursor.addRow(new Object[]{"clock"});
                return cursor;
            }
        });
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String signature = DesCrypto.encrypt("n1");

        try (Cursor json = resolver.query(BASE.buildUpon().appendPath("json").appendPath("status").build(),
                null, null, new String[]{"n1", signature, "{}"}, null)) {
            assertTrue(json.moveToFirst());
            assertEquals(false, new JSONObject(json.getString(0)).getBoolean("pro"));
        }
        try (Cursor apps = resolver.query(BASE.buildUpon().appendPath("cursor").appendPath("apps").build(),
                null, null, new String[]{"n1", signature, "{}"}, null)) {
            assertTrue(apps.moveToFirst());
            assertEquals("clock", apps.getString(0));
        }
        assertNull(resolver.query(BASE.buildUpon().appendPath("json").appendPath("status").build(),
                null, null, new String[]{"n1", DesCrypto.encrypt("other"), "{}"}, null));
    }
}
