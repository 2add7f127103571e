package com.alsato.boost.junkclean.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.BoostTests.writeFile;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.runUntil;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.app.PackageNameResolver;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The dialogs that package changes open: delete the installed APK, delete a removed app's leftovers. */
@RunWith(RobolectricTestRunner.class)
public class JunkDialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity started, built as Android would from its intent. */
    private <T extends FragmentActivity> T next(Class<T> type, String action) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        assertEquals(action, started[0].getAction());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Once the fan has spun, the finished dialog says what was deleted. */
    private void assertCleanFinished(String action, String message) {
        CleanCommonDialogActivity done = next(CleanCommonDialogActivity.class, action);
        View view = dialogView(done, "CleanCommonDialogFragment");
        runUntil(() -> message.equals(text(view, R.id.tv_desc)));
    }

    @Test
    public void installingAnAppWhoseApkIsOnStorageOffersToDeleteIt() throws Exception {
        // An APK of the test's own, made by aapt, in the downloads.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.notes\"><application android:label=\"Notes\"/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/notes.apk");
        apk.getParentFile().mkdirs();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        assertEquals(0, aapt.waitFor());

        installApp(app, "com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        DeleteApkDialogActivity ask = next(DeleteApkDialogActivity.class, null);
        View view = dialogView(ask, "DeleteResidualFilesDialogFragment");
        assertTrue(text(view, R.id.tv_desc).startsWith("Notes is installed"));
        view.findViewById(R.id.btn_positive).performClick();
        assertFalse(apk.exists());
        assertTrue(ask.isFinishing());
        assertCleanFinished("action_clean_apk", "The APK file is deleted");
    }

    @Test
    public void removingAnAppWithLeftoverFilesOffersToDeleteThem() throws Exception {
        File leftovers = writeFile(Environment.getExternalStorageDirectory(), "WhatsApp/Media/old.jpg", 2000);
        installApp(app, "com.whatsapp", "WhatsApp");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.whatsapp")));
        waitFor(() -> "WhatsApp".equals(new PackageNameResolver(app).getCachedNames().get("com.whatsapp")));

        shadowOf(app.getPackageManager()).deletePackage("com.whatsapp");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        DeleteResidualFilesDialogActivity ask = next(DeleteResidualFilesDialogActivity.class, null);
        View view = dialogView(ask, "DeleteResidualFilesDialogFragment");
        assertTrue(text(view, R.id.tv_desc).contains("WhatsApp"));
        view.findViewById(R.id.btn_positive).performClick();
        assertFalse(leftovers.exists());
        assertTrue(JunkCleanPrefs.getLastCleanResidualJunkTime(app) > 0);
        assertCleanFinished("action_clean_residual_files", "The leftover files are deleted");
    }
}
