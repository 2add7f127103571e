/*
 * Lets a caller check runtime permissions and request them through a separate request activity,
 * receiving the outcome asynchronously. The request activity reports back with a local broadcast
 * built by the static sender. Once an instance's receiver is registered, it forwards the boolean
 * result to the listener stored by the last request. Unregistering also drops that listener.
 * Permissions are mapped back to their group by scanning the group enum.
 */
package com.welvelix.common.runtimepermissionguide.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionManager {

    private static final ThLogger logger = ThLogger.forClass(RuntimePermissionManager.class);
    private ResultListener listener;
    private Context context;
    /**
     * Passed to the request activity as its int extra, which that activity uses as a string
     * resource id for its title and dialog text.
     */
    private int requestCode;

    /**
     * Guards against registering the same receiver twice or unregistering one that was never
     * registered.
     */
    private boolean registered = false;

    public RuntimePermissionManager(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * Both lists are cast to ArrayList, so callers must pass ArrayList instances or the cast
     * fails.
     */
    public static void sendResultBroadcast(Context context, List<String> grantedPermissions, List<String> deniedPermissions, boolean requestResult) {
        Intent intent = new Intent("intent_runtime_permission_result");
        intent.putStringArrayListExtra("granted_runtime_permission", (ArrayList<String>) grantedPermissions);
        intent.putStringArrayListExtra("denied_runtime_permission", (ArrayList<String>) deniedPermissions);
        intent.putExtra("permission_request_result", requestResult);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("intent_runtime_permission_result");
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(permissionResultReceiver, mFilter);
            registered = true;
        }
    }

    public final void unregisterReceiver() {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(permissionResultReceiver);
            listener = null;
            registered = false;
        }
    }

    private final BroadcastReceiver permissionResultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            logger.debug("mPermissionsResultBroadcastReceiver onReceive");
            if (listener == null || intent == null) {
                return;
            }

            // Only the boolean reaches the listener; a missing extra counts as failure.
            boolean permissonRequestResult = intent.getBooleanExtra("permission_request_result", false);
            ArrayList<String> grantedPermissions = intent.getStringArrayListExtra("granted_runtime_permission");
            ArrayList<String> deniedPermissions = intent.getStringArrayListExtra("denied_runtime_permission");
            listener.onResult(permissonRequestResult);
        }
    };

    public interface ResultListener {
        void onResult(boolean success);
    }

    /**
     * Below API 23 permissions are granted at install, so every check passes. Otherwise the first
     * ungranted permission returns false, and an empty array returns true.
     */
    public final boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            logger.info("hasPermissions: API version < M, returning true by default");
        } else {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starting the activity is asynchronous, so setting the listener right after launch still
     * precedes the result broadcast. It is only called if the receiver is registered.
     */
    public final void requestPermissions(String[] permissions, ResultListener listener) {
        RuntimePermissionRequestActivity.launch(context, permissions, requestCode);
        this.listener = listener;
    }

    /**
     * Returns the first group whose permission list contains the name, and throws
     * IllegalArgumentException rather than returning null when none does.
     */
    public static PermissionGroup findPermissionGroup(String permission) {
        for (PermissionGroup group : PermissionGroup.values()) {
            if (Arrays.asList(group.permissions).contains(permission)) {
                return group;
            }
        }
        throw new IllegalArgumentException("No permission group found for this permission: " + permission);
    }
}
