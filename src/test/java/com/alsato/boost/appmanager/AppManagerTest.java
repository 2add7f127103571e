package com.alsato.boost.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.BoostTests;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app names that the name tab's rows show, top first. */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theInstalledAppsAreListedAndUninstallOpensTheSystemUninstallScreen() {
        BoostTests.installApp(app, "com.example.zebra", "Zebra Notes");
        BoostTests.installApp(app, "com.example.alpha", "Alpha Mail");

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        layOut(activity);
        AppListFragment nameTab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppListFragment && ((AppListFragment) fragment).listType == 0) {
                nameTab = (AppListFragment) fragment;
            }
        }
        assertNotNull(nameTab);
        RecyclerView list = nameTab.getView().findViewById(R.id.rv_apps_list);
        BoostTests.waitFor(() -> {
            layOut(activity);
            return list.getChildCount() == 2;
        });
        assertEquals(List.of("Alpha Mail", "Zebra Notes"), rowNames(list));

        // Ticking a row selects the app; the uninstall button then counts it.
        Button uninstall = activity.findViewById(R.id.btn_uninstall);
        assertFalse(uninstall.isEnabled());
        list.getChildAt(1).findViewById(R.id.cb_app_select).performClick();
        assertTrue(uninstall.isEnabled());
        assertEquals("Uninstall (1)", uninstall.getText().toString());

        // Uninstall asks first, then hands the app to the system's uninstall screen.
        uninstall.performClick();
        BoostTests.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("uninstall_confirm_dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("uninstall_confirm_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
        assertEquals("package:com.example.zebra", started.intent.getDataString());
        assertEquals(1, started.requestCode);

        // Back from the system screen with the app gone, the list is read again.
        shadowOf(app.getPackageManager()).deletePackage("com.example.zebra");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        BoostTests.waitFor(() -> {
            layOut(activity);
            return list.getChildCount() == 1;
        });
        assertEquals(List.of("Alpha Mail"), rowNames(list));
        assertFalse(uninstall.isEnabled());
    }
}
