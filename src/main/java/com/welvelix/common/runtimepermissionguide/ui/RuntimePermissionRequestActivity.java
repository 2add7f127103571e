/*
 * Runs one permission request, reports its outcome by local broadcast, then finishes. If every
 * permission is already granted, it reports success without showing anything; otherwise it shows a
 * non-cancelable dialog explaining the need. Granting either asks the system directly or, when a
 * group was earlier marked always-denied, opens the app's settings page and overlays the guide
 * screen. Both paths use request code 11145, returning through onRequestPermissionsResult or
 * onActivityResult. Reporting exits go through finishWithResult, which also clears the
 * always-denied marks on success.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.control.AlwaysDeniedHelper;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionRequestActivity extends ThemedActivity {
    private static final ThLogger logger = ThLogger.forClass(RuntimePermissionRequestActivity.class);

    private String[] permissions;
    /**
     * Filled from the system's grant results and sent in the result broadcast; allocated in
     * onCreate only after the permission array is found.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    /**
     * Carries the caller's request code, which this screen uses as a string resource id for the
     * title bar and the dialog rationale.
     */
    private int fromActivity;

    public static void launch(Context context, String[] permissions, int fromActivity) {
        Intent intent = new Intent(context, RuntimePermissionRequestActivity.class);
        intent.putExtra("key_from_activity", fromActivity);
        intent.putExtra("key_permission_groups", permissions);

        // Here the transition override follows startActivity; non-activity contexts need
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        permissions = intent.getStringArrayExtra("key_permission_groups");
        fromActivity = intent.getIntExtra("key_from_activity", 0);

        // Without a permission array there is nothing to request, so the screen closes without
        // sending any result broadcast.
        if (permissions == null) {
            finish();
            return;
        }

        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();

        // The scan stops at the first ungranted permission; an empty array leaves allGranted true
        // and reports success with no permissions listed.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            grantedPermissions.addAll(Arrays.asList(permissions));
            finishWithResult(true);
            return;
        }

        setContentView(R.layout.activity_runtime_permission);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        List<TitleBar.ButtonItem> buttonItemList = new ArrayList<>();
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, fromActivity)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setButtonItems(buttonItemList)
                .setTitleElevation(0.0F)
                .apply();

        // After recreation the fragment manager restores the dialog, so it is created only on the
        // first launch.
        if (savedInstanceState == null) {
            GrantDialogFragment dialogFragment = GrantDialogFragment.newInstance(fromActivity);
            // Non-cancelable, so the user must pick grant or cancel; the title bar's back button
            // still finishes without a result broadcast.
            dialogFragment.setCancelable(false);
            dialogFragment.showDialog(this, "SuggestGrantRuntimePermissionDialogFragment");
        }
    }

    /**
     * Broadcasts before finishing so the manager's listener hears the outcome. On success each
     * permission's group loses its always-denied mark, and a permission outside every group makes
     * findPermissionGroup throw.
     */
    private void finishWithResult(boolean success) {
        RuntimePermissionManager.sendResultBroadcast(this, grantedPermissions, deniedPermissions, success);
        if (success) {
            for (String permission : permissions) {
                AlwaysDeniedHelper.setAlwaysDenied(this, RuntimePermissionManager.findPermissionGroup(permission), false);
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logger.debug("==> onRequestPermissionsResult");
        // 11145 is this screen's own system-request code; other codes are ignored.
        if (requestCode == 11145) {
            // grantResults is parallel to permissions, so index i classifies permissions[i].
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }

            // An empty result array, as when the request is interrupted, counts as failure even
            // though no permission was denied.
            if (grantResults.length > 0 && (deniedPermissions == null || deniedPermissions.isEmpty())) {
                logger.debug("All perms granted");
                finishWithResult(true);
            } else {
                // A denial with no rationale means the system will no longer show its dialog for
                // that permission. Its group is therefore marked always-denied, and the next grant
                // tap goes to settings instead.
                for (String permission : deniedPermissions) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (showRationale) {
                        logger.debug("Perms denied");
                    } else {
                        logger.debug("Choose Don't Ask Again");
                        PermissionGroup permGroup = RuntimePermissionManager.findPermissionGroup(permission);
                        if (permGroup != null) {
                            AlwaysDeniedHelper.setAlwaysDenied(this,permGroup, true);
                        }
                    }
                }
                finishWithResult(false);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings page opened with 11145, each permission is rechecked because
        // settings gives no grant result. The broadcast's lists stay as collected so far, and only
        // the boolean reflects the recheck.
        if (requestCode == 11145) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            finishWithResult(allGranted);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rationale dialog whose title-resource argument is the int the activity was launched with;
     * its buttons start the request or cancel it.
     */
    public static final class GrantDialogFragment extends ThemedDialogFragment<RuntimePermissionRequestActivity> {

        public static GrantDialogFragment newInstance(int titleRes) {
            GrantDialogFragment instance = new GrantDialogFragment();

            Bundle args = new Bundle();
            args.putInt("arg_key_title", titleRes);
            instance.setArguments(args);

            return instance;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle args = getArguments();
            // newInstance always sets arguments, so the bundle is present here.
            assert args != null;

            int titleRes = args.getInt("arg_key_title");

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity()).setTitle(R.string.grant_permission);
            // The rationale names whatever string the title resource resolves to.
            builder.message = getString(R.string.rationale_runtime_permission, getString(titleRes));
            return builder
                    .setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            final RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                            // A tap while the activity is already finishing is ignored, so no
                            // second request or result starts.
                            if (!activity.isFinishing()) {
                                boolean needGoSettings = false;
                                String[] permissions = activity.permissions;
                                int length = permissions.length;
                                int i = 0;
                                // Stops at the first permission whose group is marked
                                // always-denied; the system dialog would not appear for it, so
                                // settings must be opened instead.
                                while (true) {
                                    if (i >= length) {
                                        break;
                                    } else {
                                        PermissionGroup permissionGroup = RuntimePermissionManager.findPermissionGroup(permissions[i]);
                                        if (permissionGroup == null || AlwaysDeniedHelper.isAlwaysDenied(activity, (permissionGroup))) {
                                            needGoSettings = true;
                                            break;
                                        } else {
                                            i++;
                                        }
                                    }
                                }

                                if (needGoSettings) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), (String) null));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The same code 11145 routes the return from settings to
                                    // onActivityResult.
                                    activity.startActivityForResult(intent, 11145);

                                    // Built before posting so the delayed runnable captures a
                                    // fixed list with one entry per permission, duplicates
                                    // included; the guide screen deduplicates their text.
                                    final List<PermissionGroup> permissionGroups = new ArrayList<>();
                                    String[] permissions2 = activity.permissions;
                                    int length2 = permissions2.length;
                                    for (int i2 = 0; i2 < length2; i2++) {
                                        permissionGroups.add(RuntimePermissionManager.findPermissionGroup(permissions2[i2]));
                                    }

                                    // Show the guide over the system settings page once it has opened
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RuntimePermissionGuideActivity.start(activity, permissionGroups);
                                        }
                                    }, 500L);

                                } else {
                                    String[] perms = activity.permissions;
                                    // The result arrives in onRequestPermissionsResult under
                                    // 11145.
                                    ActivityCompat.requestPermissions(activity, perms, 11145);
                                }

                            }

                        }

                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {

                            RuntimePermissionRequestActivity activity = (RuntimePermissionRequestActivity) getActivity();
                            if (!activity.isFinishing()) {
                                // Dismisses the dialog by its tag before reporting failure and
                                // finishing.
                                activity.dismissDialogFragment("SuggestGrantRuntimePermissionDialogFragment");
                                activity.finishWithResult(false);
                            }
                        }
                    })
                    .create();
        }
    }
}
