/*
 * Shows a screen, opened by the request flow over the system settings page, telling the user which
 * permission groups to enable, with an animated guide view. The groups arrive as a serialized list
 * extra. The first group supplies the title line and the main permission line, and later groups
 * add deduplicated description lines. Any touch closes the screen, and destroying it stops the
 * animation.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuntimePermissionGuideActivity extends DialogActivity {

    private static final ThLogger logger = ThLogger.forClass(RuntimePermissionGuideActivity.class);
    RuntimePermissionGuideView guideView;
    private List<PermissionGroup> permissionGroups;

    public static void start(Context context, List<PermissionGroup> permissionGroups) {
        Intent intent = new Intent(context, RuntimePermissionGuideActivity.class);
        // The list is cast to Serializable, so callers must pass a serializable implementation
        // such as ArrayList.
        intent.putExtra("permission_groups", (Serializable) permissionGroups);
        // With an activity context, transitions are disabled before starting. Other contexts need
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
        // activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission_guide);
        permissionGroups = (List<PermissionGroup>) getIntent().getSerializableExtra("permission_groups");

        // A null or empty list leaves nothing to describe, so the screen closes without showing.
        if (permissionGroups == null || permissionGroups.isEmpty()) {
            logger.error("Permission Group is Empty!! Do Not show Guide");
            finish();
            return;
        }

        guideView = (RuntimePermissionGuideView) findViewById(R.id.v_guide_view);

        StringBuilder builder = new StringBuilder();
        String permissionGroupNamePrimary = getString(permissionGroups.get(0).titleRes);
        String primaryDesc = getString(R.string.desc_runtime_permission,
                permissionGroupNamePrimary);
        builder.append(getString(R.string.desc_title_runtime_permission,
                permissionGroupNamePrimary));

        // The set holds formatted descriptions from the second group on, so a repeated group is
        // appended once; for groups [A, B, B] the text is A's title line plus B's description
        // once. The first group's description is never in the set.
        if (permissionGroups.size() != 1) {
            Set<String> groupSet = new HashSet<>(permissionGroups.size());
            for (int i = 1; i < permissionGroups.size(); i++) {
                PermissionGroup permissionGroup = permissionGroups.get(i);
                String desc = getString(R.string.desc_runtime_permission,
                        getString(permissionGroup.titleRes));
                if (!groupSet.contains(desc)) {
                    builder.append(desc);
                    groupSet.add(desc);
                }
            }
        }

        Pair<String, String> pair = Pair.create(builder.toString(), primaryDesc);
        TextView descView = (TextView) guideView.findViewById(R.id.tv_desc);
        TextView permissionView = (TextView) guideView.findViewById(R.id.tv_permission);
        descView.setText(pair.first);
        permissionView.setText(pair.second);
        guideView.playGuideAnimation();
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate returned at the empty-list check, so there is no animation to
        // stop.
        if (guideView != null) {
            guideView.animating = false;
            guideView.stopGuideAnimation();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes the guide, but the event still goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }
}
