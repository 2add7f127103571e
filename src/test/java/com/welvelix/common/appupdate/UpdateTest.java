package com.welvelix.common.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.android.launcher3.helper.AppConfig;
import com.sun.net.httpserver.HttpServer;
import com.welvelix.common.GtmManager;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import dcmobile.welvelix.launcher.R;

/** The app update offered by remote config: the dialog, and the download in each mode. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = "APK of version 1.2 ".repeat(4000).getBytes();
    private HttpServer server;
    private String apkUrl;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        MapConfigSource.awaitGtm();
        // Each test is a fresh process with fresh folders; FileProvider keeps the last one's roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        server.stop(0);
        MapConfigSource.restoreGtm();
    }

    private UpdateController.UpdateInfo loadUpdateInfo(String mode, String md5, String minSkippable) {
        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1,
                "LatestVersionCode", "12", "LatestVersionName", "1.2",
                "LatestVersionDescription_en", "Faster start | Fewer ads", "LatestVersionDescription", "Better",
                "LatestVersionUpdateMode", mode, "LatestVersionDownloadUrl", apkUrl, "LatestVersionApkMd5", md5,
                "gv_LatestVersionMinSkippableVersionCode", minSkippable);
        return UpdateController.loadUpdateInfo();
    }

    private String md5() throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
    }

    private static UpdateDialogActivity showDialog(UpdateController.UpdateInfo info) {
        return showDialog(new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
                .putExtra(UpdateDialogActivity.EXTRA_VERSION_INFO, info));
    }

    private static UpdateDialogActivity showDialog(Intent intent) {
        UpdateDialogActivity screen = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static AlertDialog dialogOf(UpdateDialogActivity screen) {
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("UpdateDialogFragmentInDialogActivity")).getDialog();
    }

    private static void press(UpdateDialogActivity screen, int button) {
        dialogOf(screen).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Remote config is refreshed: the start's listeners hear of it. */
    private static void remoteConfigRefreshed() throws Exception {
        Field listener = GtmManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((GtmManager.GtmListener) listener.get(null)).onRefreshed();
    }

    @Test
    public void remoteConfigOffersANewerVersionOnly() throws Exception {
        shadowOf(app).checkActivities(true);
        AppConfig.setFakeRegion(app, "CN"); // where the app updates itself
        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1, "LatestVersionCode", "10");
        remoteConfigRefreshed();
        assertNull(shadowOf(app).getNextStartedActivity());

        loadUpdateInfo("OpenUrl", "", "0");
        remoteConfigRefreshed();
        UpdateDialogActivity screen = showDialog(shadowOf(app).getNextStartedActivity());
        assertTrue(dialogOf(screen).isShowing());
    }

    @Test
    public void theUpdateFromRemoteConfigOpensItsUrl() {
        UpdateController.UpdateInfo info = loadUpdateInfo("openurl", "", "0");
        assertEquals(12, info.versionCode);
        assertArrayEquals(new String[]{"Faster start", "Fewer ads"}, info.descriptions);
        assertEquals(UpdateController.UpdateMode.OpenUrl, info.updateMode);

        UpdateDialogActivity screen = showDialog(info);
        ListView descriptions = dialogOf(screen).findViewById(R.id.lv_update);
        assertEquals(2, descriptions.getChildCount()); // every line in view
        TextView title = ((View) descriptions.getParent()).findViewById(R.id.tv_title);
        assertEquals("New version 1.2", title.getText().toString());
        press(screen, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(apkUrl, open.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aForegroundDownloadShowsItsProgressThenStartsTheInstaller() throws Exception {
        UpdateDialogActivity screen = showDialog(loadUpdateInfo("DownloadForeground", md5(), "0"));
        shadowOf(app).clearStartedServices(); // the ones the app's start runs
        assertEquals("Update", dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(screen, DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadForegroundService4Update.class.getName(), start.getComponent().getClassName());

        DownloadForegroundService4Update service = Robolectric.buildService(DownloadForegroundService4Update.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.notification_message_downloading_new_version),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("dcmobile.welvelix.launcher.fileprovider", install.getData().getAuthority());
        Notification progress = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2016030701);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        UpdateController.UpdateInfo sent = start.getParcelableExtra("version_info");
        assertArrayEquals(apk, Files.readAllBytes(new File(sent.downloadedFilePath).toPath()));
    }

    @Test
    public void aBackgroundDownloadIsCheckedThenOfferedForInstall() throws Exception {
        DownloadBackgroundService4Update service = Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        // A file that doesn't match its MD5 is thrown away.
        UpdateController.UpdateInfo corrupt = loadUpdateInfo("DownloadBackground", "0123456789abcdef0123456789abcdef", "0");
        UpdateController.startBackgroundDownload(app, corrupt);
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(2018112210));
        service.onHandleWork(new Intent(app, DownloadBackgroundService4Update.class).putExtra("version_info", corrupt));
        assertFalse(new File(corrupt.downloadedFilePath).exists());
        assertNull(UpdateController.getInstance().preferences.getString(app, "DownloadedApkFilePath", null));

        UpdateController.UpdateInfo info = loadUpdateInfo("DownloadBackground", md5(), "0");
        UpdateController.startBackgroundDownload(app, info);
        service.onHandleWork(new Intent(app, DownloadBackgroundService4Update.class).putExtra("version_info", info));
        assertEquals(12, UpdateController.getInstance().preferences.getLong(app, "DownloadedApkVersionCode", 0));
        assertArrayEquals(apk, Files.readAllBytes(new File(info.downloadedFilePath).toPath()));

        AppConfig.setFakeRegion(app, "CN");
        remoteConfigRefreshed(); // the downloaded version is offered
        UpdateDialogActivity screen = showDialog(shadowOf(app).getNextStartedActivity());
        assertEquals("Install", dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(screen, DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void onlyASkippableVersionIsSkipped() throws Exception {
        File downloaded = new File(UpdateController.getDownloadDir(app), "app.apk");
        Files.write(downloaded.toPath(), apk);
        UpdateController.getInstance().preferences.putString(app, "DownloadedApkFilePath", downloaded.getPath());

        UpdateDialogActivity required = showDialog(loadUpdateInfo("OpenUrl", "", "11"));
        assertEquals("Not now", dialogOf(required).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(required, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, UpdateController.getInstance().preferences.getLong(app, "SkippedLatestVersionCode", 0));
        assertTrue(downloaded.exists());

        UpdateDialogActivity optional = showDialog(loadUpdateInfo("OpenUrl", "", "5"));
        assertEquals("Skip", dialogOf(optional).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(12, UpdateController.getInstance().preferences.getLong(app, "SkippedLatestVersionCode", 0));
        assertNull(UpdateController.getInstance().preferences.getString(app, "DownloadedApkFilePath", null));
        assertFalse(downloaded.exists());
    }
}
