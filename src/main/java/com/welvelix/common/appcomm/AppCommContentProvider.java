/*
 * Answers cross-app queries by returning a cursor or a JSON result built by handlers that the
 * AppCommManager singleton keeps by path. query first waits briefly for the manager to be marked
 * inited. It then reads the request from either a v2 URI layout or a v1 projection/selection
 * layout and checks that the signature equals DesCrypto.encrypt of the nonce. Finally it looks up
 * a handler by path in the map that matches the kind. Every failure returns null rather than
 * throwing, and the insert, update, delete and getType overrides do no work.
 */
package com.welvelix.common.appcomm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.crypto.DesCrypto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCommContentProvider extends ContentProvider {
    private static final ThLogger LOG = ThLogger.getLogger("AppCommContentProvider");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Wait up to 5 seconds for AppCommManager to be inited, return null if it's still not inited.
        if (!AppCommManager.getInstance().isInited()) {
            try {
                AppCommManager manager = AppCommManager.getInstance();
                manager.lock.lock();
                try {
                    // The flag is re-read under the same lock that setInited holds, so the signal
                    // cannot fall between this check and await. await returns on the signal, after
                    // 5 seconds, or on an early wake-up, and the recheck below turns any case
                    // where the flag is still false into null.
                    if (!manager.inited) {
                        manager.initCondition.await(5, TimeUnit.SECONDS);
                    }
                } finally {
                    manager.lock.unlock();
                }
            } catch (InterruptedException e) {
                LOG.error(e);
                return null;
            }
            if (!AppCommManager.getInstance().isInited()) {
                LOG.debug("Still not inited after wait, return null");
                return null;
            }
        }

        // Extract request parameters from uri, projection, selection and selectionArgs
        ProviderRequest request = null;
        List<String> segments = uri.getPathSegments();
        // In the v2 layout, a path like v2/json/status gives kind json and path status, and
        // selectionArgs carry nonce, signature and a JSON params string in that order. A URI with
        // fewer than three segments falls through to the v1 layout.
        if (segments != null && segments.size() >= 3) {
            String version = segments.get(0);
            if (!"v2".equals(version)) {
                LOG.debug("Unrecognized version. Version: " + version);
                return null;
            }

            if (selectionArgs == null || selectionArgs.length < 3) {
                LOG.debug("SelectionArgs is not proper for v2.");
                return null;
            }

            request = new ProviderRequest();
            request.kind = segments.get(1);
            request.path = segments.get(2);

            request.nonce = selectionArgs[0];
            request.signature = selectionArgs[1];

            String paramsJson = selectionArgs[2];
            // In v2 the nonce and signature come from selectionArgs, so a malformed params string
            // leaves params partial or empty but does not stop the request.
            request.params = parseParams(paramsJson);
        } else {
            LOG.debug("Segments of url is not proper for v2. Use v1 parser. Uri: " + uri.toString());
            if (selectionArgs == null || selectionArgs.length <= 0) {
                LOG.error("selectionArgs is null");
                return null;
            }
            if (projection == null || projection.length <= 0) {
                LOG.error("projection is null");
                return null;
            }

            request = new ProviderRequest();
            // In the v1 layout, selectionArgs[0] is the handler path, projection[0] is the kind,
            // and selection is a JSON object holding nonce and signature keys. If selection is
            // empty, params stay null and the signature check below rejects the request.
            request.path = selectionArgs[0];
            request.kind = projection[0];
            request.params = parseParams(selection);
            if (request.params != null) {
                request.nonce = request.params.get("nonce");
                request.signature = request.params.get("signature");
            }
        }

        // Check signature
        boolean isSignatureNotPass = true;
        // A request passes only when both values are non-empty and the signature exactly matches
        // DesCrypto.encrypt(nonce); every other case logs and returns null.
        if (TextUtils.isEmpty(request.nonce) || TextUtils.isEmpty(request.signature)) {
            LOG.error("Nonce or signature is empty");
        } else if (!TextUtils.equals(request.signature, DesCrypto.encrypt(request.nonce))) {
            LOG.error("Signature is not the same");
        } else {
            isSignatureNotPass = false;
        }
        if (isSignatureNotPass) {
            LOG.error("Signature check not pass");
            return null;
        }

        // Build result
        if (TextUtils.equals(request.kind, "cursor")) {
            final AppCommCursorHandler handler = AppCommManager.getInstance().cursorHandlers.get(request.path);
            if (handler == null) {
                LOG.debug("AppCommServerCursorHandler is null, path: " + request.path);
                return null;
            } else {
                return handler.buildCursor();
            }
        } else if (TextUtils.equals(request.kind, "json")) {
            final AppCommJsonHandler handler = AppCommManager.getInstance().jsonHandlers.get(request.path);
            if (handler == null) {
                LOG.debug("AppCommServerJsonHandler is null, path: " + request.path);
                return null;
            } else {
                JSONObject jsonObject = handler.buildJson();
                // The JSON handler's result is wrapped in a one-row cursor whose single result
                // column holds the JSON text, or null when the handler returned null.
                MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
                cursor.newRow().add(jsonObject != null ? jsonObject.toString() : null);
                return cursor;
            }
        }

        return null;
    }

    /**
     * Flattens a JSON object into a string map by calling getString for each key. A null or empty
     * input gives null; on a JSONException it logs and returns the map as filled so far, which may
     * be empty.
     */
    private static Map<String, String> parseParams(String paramsJson) {
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(paramsJson)) {
            params = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                LOG.error(e);
            }
        }
        return params;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    private static final class ProviderRequest {
        String kind;
        String path;
        String nonce;
        String signature;
        Map<String, String> params;
    }

}
