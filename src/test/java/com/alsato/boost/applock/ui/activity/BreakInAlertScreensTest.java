package com.alsato.boost.applock.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.BoostTests.writeFile;
import static com.alsato.boost.applock.AppLockTests.dialog;
import static com.alsato.boost.applock.AppLockTests.nextIntent;
import static com.alsato.boost.applock.AppLockTests.press;
import static com.alsato.boost.applock.AppLockTests.row;
import static com.alsato.boost.applock.AppLockTests.tapListItem;
import static com.alsato.boost.applock.AppLockTests.tapTitleButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.db.BreakInAlertRecord;
import com.alsato.boost.applock.ui.adapter.BreakInAlertDetailAdapter;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.res.R;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Break-in alerts from the advanced tab: the camera permission guide, the list (open, delete one,
 * select all and clear), its settings, the detail screen, and the after-unlock screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class BreakInAlertScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File reports = BreakInManager.getReportDirectory(app);

    /** A break-in report, as the break-in manager stores it, with its photo. */
    private void report(long time, int lockType, String code) throws Exception {
        File photo = writeFile(reports, time + ".jpg", 10);
        ContentValues values = new ContentValues();
        values.put("timestamp", time);
        values.put("photo_path", photo.getPath());
        values.put("locking_type", lockType);
        values.put("wrongly_attempt_code", code);
        values.put("is_new", 1);
        values.put("package_name", "com.whatsapp");
        new BreakInAlertRecord(app).dbHelper.getWritableDatabase().insert("break_in_report", null, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void alertsAreEnabledListedDeletedAndShownAfterUnlock() throws Exception {
        List<Throwable> rxErrors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        installApp(app, "com.whatsapp", "WhatsApp");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        // The advanced tab's break-in item: not set up yet, so the camera permission guide.
        AppLockMainActivity main = Robolectric.buildActivity(AppLockMainActivity.class).setup().get();
        row(main, R.id.tl_advanced, 0).performClick();
        BreakInAlertPermissionGuideActivity guide = Robolectric.buildActivity(BreakInAlertPermissionGuideActivity.class,
                nextIntent(main, BreakInAlertPermissionGuideActivity.class)).setup().get();
        guide.findViewById(R.id.btn_enable).performClick();
        RuntimePermissionRequestActivity request = Robolectric.buildActivity(RuntimePermissionRequestActivity.class,
                nextIntent(app, RuntimePermissionRequestActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        press(dialog(request, "SuggestGrantRuntimePermissionDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        request.onRequestPermissionsResult(11145, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        assertTrue(AppLockSettings.isBreakInAlertsEnabled(app));
        nextIntent(guide, BreakInAlertListActivity.class);

        // Eleven reports: after an unlock the newest ten show with a "check more" row.
        for (int i = 1; i <= 11; i++) {
            report(i * 60_000L, i == 11 ? 2 : 1, "4321");
        }
        ActivityController<BreakInAlertsAfterUnlockActivity> afterController = Robolectric.buildActivity(
                BreakInAlertsAfterUnlockActivity.class, new Intent(app, BreakInAlertsAfterUnlockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        BreakInAlertsAfterUnlockActivity after = afterController.get();
        RecyclerView alerts = after.findViewById(R.id.rv_alerts);
        waitFor(() -> alerts.getChildCount() == 11);
        View newest = alerts.getChildAt(0);
        assertTrue(text(newest, R.id.tv_desc).contains("WhatsApp"));
        assertEquals(UiUtils.formatRelativeDateTime(app, 660_000L), text(newest, R.id.tv_time));
        newest.performClick();
        Intent detail = nextIntent(after, BreakInAlertDetailActivity.class);
        assertEquals(660_000L, detail.getLongExtra("time", 0));
        assertEquals(new File(reports, "660000.jpg").getPath(), detail.getStringExtra("photo_path"));
        assertEquals("com.whatsapp", detail.getStringExtra("package_name"));
        alerts.getChildAt(10).performClick();
        nextIntent(after, BreakInAlertListActivity.class);
        // Once left, none of them is new any more; the screen then shows nothing, without error.
        afterController.pause().stop();
        waitFor(() -> new BreakInAlertRecord(app).getBreakInRecords().isEmpty());
        RecyclerView none = Robolectric.buildActivity(BreakInAlertsAfterUnlockActivity.class).setup().get().findViewById(R.id.rv_alerts);
        waitFor(() -> ((BreakInAlertDetailAdapter) none.getAdapter()).alertData != null || !rxErrors.isEmpty());
        assertEquals(0, none.getChildCount());
        assertEquals(List.of(), rxErrors);

        // The detail screen: the app and the time.
        BreakInAlertDetailActivity detailScreen = Robolectric.buildActivity(BreakInAlertDetailActivity.class, detail).setup().get();
        assertEquals("WhatsApp", ((TextView) detailScreen.findViewById(R.id.tv_name)).getText().toString());

        // The list: the PIN attempt shows its code; a tap opens it, a long press deletes it.
        BreakInAlertListActivity list = Robolectric.buildActivity(BreakInAlertListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.trv_break_in_alerts);
        waitFor(() -> rows.getChildCount() == 11);
        assertEquals(app.getString(R.string.break_in_alert_attempt_code_pin, "4321"), text(rows.getChildAt(0), R.id.tv_error_desc));
        assertEquals(app.getString(R.string.break_in_alert_attempt_code_pattern), text(rows.getChildAt(1), R.id.tv_error_desc));
        rows.getChildAt(1).performClick();
        assertEquals(600_000L, nextIntent(list, BreakInAlertDetailActivity.class).getLongExtra("time", 0));
        rows.getChildAt(0).performLongClick();
        press(dialog(list, "DeleteOneAlertConfirmDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.getChildCount() == 10);
        assertFalse(new File(reports, "660000.jpg").exists());

        // Edit, select all, delete: every report and the photo folder go.
        tapTitleButton(list, 0);
        list.findViewById(R.id.cb_select).performClick();
        assertEquals(list.getString(R.string.title_selected_count, 10), ((TextView) list.findViewById(R.id.tv_selected_count)).getText().toString());
        list.findViewById(R.id.iv_delete).performClick();
        press(dialog(list, "DeleteConfirmDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
        assertFalse(reports.exists());

        // The list's settings: alerts off, and a photo after three wrong attempts.
        tapTitleButton(list, 0);
        BreakInAlertSettingActivity settings = Robolectric.buildActivity(BreakInAlertSettingActivity.class,
                nextIntent(list, BreakInAlertSettingActivity.class)).setup().get();
        row(settings, R.id.tl_main, 0).performClick();
        assertFalse(AppLockSettings.isBreakInAlertsEnabled(app));
        row(settings, R.id.tl_main, 1).performClick();
        tapListItem(dialog(settings, "AttemptsDialogFragment"), 2);
        assertEquals(3, AppLockSettings.getBreakInAttemptThreshold(app));
        assertEquals("3 wrong attempts", ((TextView) row(settings, R.id.tl_main, 1)
                .findViewById(com.welvelix.common.ui.R.id.th_tv_list_item_value)).getText().toString());

        // Set up now: the advanced tab's item opens the list itself.
        row(main, R.id.tl_advanced, 0).performClick();
        nextIntent(main, BreakInAlertListActivity.class);
    }
}
