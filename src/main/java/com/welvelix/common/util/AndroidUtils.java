package com.welvelix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.media.AudioManager;
import android.os.VibrationEffect;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Small helpers over the Android APIs.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static final class VersionInfo {
        public long versionCode;
    }

    /** What an APK file says of itself. */
    public static final class ApkInfo {
        public String packageName;
        public String appName;
        public String versionName;
        public int versionCode;
    }

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean checkActivityState(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getVersionInfo(context, packageName) != null;
    }

    /**
     * The app's label, or null when the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's ANDROID_ID, or null when it can't be read. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** A short buzz, as feedback for a long press. */
    public static void vibrate(Context context) {
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /** True for a preinstalled (system) package; false for a user app or one not installed. */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed version of a package, or null when it is not installed. */
    public static VersionInfo getVersionInfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.versionCode = info.getLongVersionCode();
            return versionInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A content URI for a file of the app's caches that other apps may be granted to read. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The package, label and version of an APK file, or null when it can't be parsed. */
    public static ApkInfo getApkInfo(PackageManager pm, File apkFile) {
        String path = apkFile.getAbsolutePath();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        if (packageInfo == null) {
            return null;
        }
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.packageName = packageInfo.packageName;
        apkInfo.versionName = packageInfo.versionName;
        apkInfo.versionCode = packageInfo.versionCode;
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        if (appInfo != null) {
            // The label is read from the archive's own resources.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            apkInfo.appName = String.valueOf(pm.getApplicationLabel(appInfo));
        }
        return apkInfo;
    }

    /** The notification volume as a share of its maximum: 0 when muted, 1 at full volume. */
    public static float getVolumeRatio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        return max <= 0 ? 0 : (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / max;
    }

    /** The height of the system status bar in pixels, or 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Shows an HTML text whose links (&lt;a&gt; parts; the whole text when it has none) are drawn in
     * linkColor and hand a tap to the listener.
     */
    public static void setLinkText(TextView textView, String html, int linkColor, View.OnClickListener listener) {
        Spanned spanned = Html.fromHtml(html);
        SpannableString text = new SpannableString(spanned);
        URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
        if (urlSpans.length == 0) {
            text.setSpan(new LinkSpan(linkColor, listener), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (URLSpan urlSpan : urlSpans) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new LinkSpan(linkColor, listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static final class LinkSpan extends ClickableSpan {
        private final int color;
        private final View.OnClickListener listener;

        LinkSpan(int color, View.OnClickListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(color);
        }
    }
}
