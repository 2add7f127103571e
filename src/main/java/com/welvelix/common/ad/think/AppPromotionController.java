/*
 * Fetches a list of apps to cross-promote from a server, caches it in the "AppRecommend"
 * preferences, and opens a chosen app or its store page. refreshPromotionApps downloads at most
 * once per 24 hours on a worker thread and stores the result through saveFetchedApps.
 * getPromotionApps parses the cached JSON into PromotionApp objects, which filterNotInstalled and
 * pickRandomByWeight can narrow to one. openPromotedApp records each click on an uninstalled app
 * in "PromotedApps" with a timestamp, and AdThinkPackageEventReceiver checks isPromotedRecently to
 * credit an install within two hours. The host field must be set before refreshing or opening an
 * uninstalled app.
 */
package com.welvelix.common.ad.think;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.welvelix.app.res.R;
import com.welvelix.common.AppHolder;
import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketLinkUtils;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.UrlEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPromotionController {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built controller.
     */
    private static volatile AppPromotionController instance;
    /**
     * Package-private so AdThinkPackageEventReceiver logs through the same logger.
     */
    static final ThLogger logger = ThLogger.getLogger("ThinkAdController");
    /**
     * Fallback for "VersionTag" before any fetch has saved one.
     */
    private static final String defaultVersionTag = null;
    /**
     * The promotion server is named by this setting (in the AppRecommend prefs); without it the
     * development server on this machine is asked.
     */
    public static final String KEY_SERVER_URL = "PromotionServerUrl";
    private static final String DEV_SERVER_URL = "http://127.0.0.1:8080/api/promotion/promotion_apps";
    Context context;
    /**
     * Holds PromotionApps (server list), PromotedApps (click records), RefreshedTimeStamp,
     * VersionTag, Region, Highlight and the cached advertising id with its time.
     */
    PrefsHelper prefs;
    /**
     * Supplies product code, region, app version and the store-jump setting; refreshPromotionApps
     * logs and returns while it is null, and openPromotedApp dereferences it for apps that are not
     * installed.
     */
    AppPromotionHost host;

    /**
     * When a result is delivered it arrives through AppHolder.runOnMainThread; a null host or a
     * null response body ends a refresh with neither method called.
     */
    public interface PromotionAppsCallback {
        void onFailure(String errorMessage);

        void onSuccess();
    }

    /**
     * Built by parsePromotionApp from one cached server entry; installed is computed at parse
     * time, so it reflects the device only as of that getPromotionApps call.
     */
    public static final class PromotionApp {
        public String appIconUrl;
        public String description;
        public boolean exposed = false;
        public String landingUrl;
        public String getItText;
        public boolean installed;
        public String launcherActivity;
        public boolean clicked = false;
        /**
         * Copied from max_show_times, -1 when the entry has none.
         */
        public int maxShowTimes = -1;
        public String packageName;
        public String promotionPicUrl;
        public String promotionText;
        /**
         * Relative share of this app in pickRandomByWeight; 1 when the entry has no weight.
         */
        public int weight = 1;
        public String displayName;
    }

    /**
     * Posted on the default EventBus only when a refresh saves a list with at least one package
     * not stored before.
     */
    public static final class PromotionAppsUpdatedEvent {
    }

    private AppPromotionController(Context context) {
        this.context = context;
        this.prefs = new PrefsHelper("AppRecommend");
    }

    /**
     * The first caller's application context is kept, so the context argument of later calls has
     * no effect once the instance exists.
     */
    public static AppPromotionController getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPromotionController.class) {
                if (instance == null) {
                    instance = new AppPromotionController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Prunes PromotedApps on a new thread and then hands off to refreshPromotionApps, which may
     * start a second thread for the download; the callback is delivered as refreshPromotionApps
     * delivers it.
     */
    public final void refreshInBackground(final PromotionAppsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Drop promoted-app records without a timestamp or older than two hours
                AppPromotionController controller = AppPromotionController.getInstance(AppPromotionController.this.context);
                Set<Integer> staleIndices = new HashSet<>();
                try {
                    JSONArray promotedApps = new JSONArray(controller.prefs.getString(controller.context, "PromotedApps", "[]"));
                    long currentTimeMillis = System.currentTimeMillis();
                    for (int i = 0; i < promotedApps.length(); i++) {
                        JSONObject promotedApp = promotedApps.getJSONObject(i);
                        if (!promotedApp.has("timestamp")) {
                            staleIndices.add(i);
                        } else if (currentTimeMillis - promotedApp.getLong("timestamp") > 7200000) {
                            staleIndices.add(i);
                        }
                    }
                    // The list is rewritten only when something was removed; a JSON error skips
                    // the rewrite but the refresh below still runs.
                    if (staleIndices.size() > 0) {
                        JSONArray remainingApps = AppPromotionController.excludeIndices(promotedApps, staleIndices);
                        if (remainingApps != null) {
                            controller.prefs.putString(controller.context, "PromotedApps", remainingApps.toString());
                        }
                    }
                } catch (JSONException e) {
                    AppPromotionController.logger.error("JSONException", e);
                }
                AppPromotionController.getInstance(AppPromotionController.this.context).refreshPromotionApps(callback);
            }
        }).start();
    }

    /**
     * Returns null for a promotion_type other than 1 or 2, for a missing required key (getInt and
     * getString throw), or for an entry with neither landing_url nor package name.
     */
    private PromotionApp parsePromotionApp(JSONObject appJson) {
        try {
            PromotionApp promotionApp;
            int promotionType = appJson.getInt("promotion_type");
            if (promotionType == 1 || promotionType == 2) {
                promotionApp = new PromotionApp();
            } else {
                logger.warn("Unknown promotion type " + promotionType);
                return null;
            }
            promotionApp.packageName = appJson.getString("package_name");
            promotionApp.displayName = appJson.getString("display_name");
            promotionApp.promotionText = appJson.getString("promotion_text");
            promotionApp.description = appJson.optString("description");
            promotionApp.appIconUrl = appJson.getString("app_icon_url");
            promotionApp.promotionPicUrl = appJson.getString("promotion_pic_url");
            promotionApp.landingUrl = appJson.optString("landing_url");
            // A server landing_url is used as given; otherwise a store URL is built from the
            // package name below.
            if (!TextUtils.isEmpty(promotionApp.landingUrl)) {
                promotionApp.weight = appJson.optInt("weight", 1);
                promotionApp.maxShowTimes = appJson.optInt("max_show_times", -1);
                promotionApp.getItText = context.getString(R.string.get_it);
                // Checked against the device now, so the flag goes stale if the returned list is
                // kept after an install.
                promotionApp.installed = AndroidUtils.isPackageInstalled(this.context, promotionApp.packageName);
                // Optional; openPromotedApp uses it in place of resolving the package's launch
                // activity.
                if (appJson.has("launcher_activity")) {
                    promotionApp.launcherActivity = appJson.getString("launcher_activity");
                }
                return promotionApp;
            }
            // getString already threw if package_name was absent, so this catches an empty value.
            if (TextUtils.isEmpty(promotionApp.packageName)) {
                logger.error("Both click url and package name is null");
                return null;
            }
            promotionApp.landingUrl = generateGooglePlayUrlWithUtm(promotionApp.packageName);
            promotionApp.weight = appJson.optInt("weight", 1);
            promotionApp.maxShowTimes = appJson.optInt("max_show_times", -1);
            promotionApp.getItText = context.getString(R.string.get_it);
            promotionApp.installed = AndroidUtils.isPackageInstalled(this.context, promotionApp.packageName);
            if (appJson.has("launcher_activity")) {
                promotionApp.launcherActivity = appJson.getString("launcher_activity");
            }
            return promotionApp;
        } catch (JSONException e) {
            logger.error("JSONException", e);
            return null;
        }
    }

    /**
     * Parses the cache synchronously and returns what the last refresh saved, then triggers
     * refreshPromotionApps with no callback; newer data shows only on a later call or through
     * PromotionAppsUpdatedEvent.
     */
    public final List<PromotionApp> getPromotionApps() {
        List<PromotionApp> apps = new ArrayList<>();
        try {
            JSONArray storedApps = new JSONArray(this.prefs.getString(this.context, "PromotionApps", "[]"));
            for (int i = 0; i < storedApps.length(); i++) {
                // Only the first 20 stored entries are examined, and entries that fail to parse
                // still use up a slot; for example, 25 entries with the third invalid give 19
                // apps.
                if (i >= 20) {
                    break;
                }
                PromotionApp app = parsePromotionApp(storedApps.getJSONObject(i));
                if (app != null) {
                    apps.add(app);
                }
            }
        } catch (JSONException e) {
            // A malformed cache returns the apps parsed before the error.
            logger.error("JSONException", e);
        }
        refreshPromotionApps(null);
        return apps;
    }

    /**
     * Keeps list order; null in gives null out, an empty list gives an empty list.
     */
    public static List<PromotionApp> filterNotInstalled(List<PromotionApp> list) {
        if (list == null) {
            return null;
        }
        List<PromotionApp> notInstalledApps = new ArrayList<>();
        for (PromotionApp promotionApp : list) {
            if (!promotionApp.installed) {
                notInstalledApps.add(promotionApp);
            }
        }
        return notInstalledApps;
    }

    /**
     * Picks one app with probability proportional to its weight. Example with weights 1 and 3:
     * total 4, thresholds round(1000/4)=250 and round(4000/4)=1000, so draws 1 to 250 pick the
     * first app (25%) and 251 to 1000 the second.
     */
    public static PromotionApp pickRandomByWeight(List<PromotionApp> list) {
        if (list == null) {
            return null;
        }
        int accumulatedWeight = 0;
        int totalWeight = 0;
        for (PromotionApp promotionApp : list) {
            totalWeight += promotionApp.weight;
            logger.debug("Weight of " + promotionApp.displayName + ": " + promotionApp.weight);
        }
        Random random = new Random();
        // The draw is uniform over 1 to 1000 inclusive.
        int draw = random.nextInt(1000) + 1;
        logger.debug("Random Number for filterAppsByPercentage:" + draw);
        for (PromotionApp promotionApp : list) {
            accumulatedWeight += promotionApp.weight;
            // Cumulative share scaled to 1000 and rounded; with positive weights the last entry
            // reaches exactly 1000, so every draw lands on some app.
            int percentage = (int) Math.round(accumulatedWeight * 1000 * 1.0 / totalWeight);
            logger.debug("PercentageAccumulatedBaseOn1000 of " + promotionApp.displayName + ": " + percentage);
            if (draw <= percentage) {
                logger.debug("Return " + promotionApp.displayName);
                return promotionApp;
            }
        }
        // Reached for an empty list, or when every threshold stays below the draw; all weights 0
        // make 0/0 a NaN, which Math.round turns into 0.
        return null;
    }

    /**
     * A null callback is skipped, which is how the refresh started by getPromotionApps runs
     * without reporting.
     */
    private void notifySuccess(final PromotionAppsCallback callback) {
        if (callback != null) {
            AppHolder.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    // Returns the advertising id, cached for five days
    private String fetchAdvertisingId() {
        String advertisingId = null;
        long currentTimeMillis = System.currentTimeMillis();
        long lastCacheTime = this.prefs.getLong(this.context, "last_cache_guid_time", 0);
        String cachedAdvertisingId = this.prefs.getString(this.context, "cached_guid", null);
        // Fetches afresh when no id is cached, when the stored time is not before now (the clock
        // moved back), or when 432,000,000 ms (five days) have passed; an id cached four days ago
        // is returned without calling Play services.
        if (TextUtils.isEmpty(this.prefs.getString(this.context, "cached_guid", null)) || lastCacheTime >= currentTimeMillis || currentTimeMillis - lastCacheTime >= 432000000) {
            try {
                // AdvertisingIdClient blocks and is not allowed on the main thread, which is why
                // only the refresh worker calls this method.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                if (advertisingIdInfo != null) {
                    advertisingId = advertisingIdInfo.getId();
                }
                if (advertisingId != null) {
                    this.prefs.putString(this.context, "cached_guid", advertisingId);
                    this.prefs.putLong(this.context, "last_cache_guid_time", System.currentTimeMillis());
                    return advertisingId;
                }
            } catch (IOException e) {
                logger.error("error in get gaid ", e);
            } catch (GooglePlayServicesRepairableException e2) {
                logger.error("error in get gaid ", e2);
            } catch (GooglePlayServicesNotAvailableException e3) {
                logger.error("error in get gaid ", e3);
            } catch (Exception e4) {
                logger.error("unknown error in get gaid ", e4);
            }
        }
        // After a failure or a null id the cached value, possibly older than five days or null, is
        // returned and its time is not updated, so the next refresh asks again.
        return cachedAdvertisingId;
    }

    /**
     * Runs the download on a new thread and returns at once; outside the 24-hour window it reports
     * success without any network call.
     */
    public final void refreshPromotionApps(final PromotionAppsCallback callback) {
        if (this.host == null) {
            logger.error("AppPromotionController has not be initialized!");
            return;
        }
        long lastRefreshTime = this.prefs.getLong(this.context, "RefreshedTimeStamp", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // 86,400,000 ms is 24 hours; a stored time equal to or after now also triggers a refresh,
        // and the default 0 makes the first call always refresh.
        if (currentTimeMillis <= lastRefreshTime || currentTimeMillis - lastRefreshTime >= 86400000) {
            logger.verbose("Refresh promotion apps from server");
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    String advertisingId = AppPromotionController.this.fetchAdvertisingId();
                    String serverUrl = AppPromotionController.this.prefs.getString(AppPromotionController.this.context, KEY_SERVER_URL, DEV_SERVER_URL);
                    // The query carries the host's product code, region and app version, the last
                    // saved version tag, the Android id, the locale as language_COUNTRY (for
                    // example en_US), the device model and the OS release, each passed through
                    // UrlEncoder.
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("product_code", UrlEncoder.encode(AppPromotionController.this.host.getProductCode()))
                            .appendQueryParameter("region", UrlEncoder.encode(AppPromotionController.this.host.getRegion()))
                            .appendQueryParameter("last_version_tag", UrlEncoder.encode(AppPromotionController.this.prefs.getString(AppPromotionController.this.context, "VersionTag", AppPromotionController.defaultVersionTag)))
                            .appendQueryParameter("device_uuid", UrlEncoder.encode(AndroidUtils.getAndroidId(AppPromotionController.this.context)))
                            .appendQueryParameter("language", UrlEncoder.encode(LocaleUtils.getLocale().getLanguage() + "_" + LocaleUtils.getLocale().getCountry()))
                            .appendQueryParameter("device_model", UrlEncoder.encode(Build.MODEL))
                            .appendQueryParameter("os_version", UrlEncoder.encode(Build.VERSION.RELEASE))
                            .appendQueryParameter("app_version", UrlEncoder.encode(AppPromotionController.this.host.getAppVersion()));
                    builder = builder.appendQueryParameter("app_version_code", "10");
                    if (!TextUtils.isEmpty(advertisingId)) {
                        // Base64.DEFAULT wraps lines and appends a newline; the
                        // result is then URL-encoded.
                        builder.appendQueryParameter("taid", UrlEncoder.encode(Base64.encodeToString(("g-" + advertisingId).getBytes(), Base64.DEFAULT)));
                    }
                    Uri uri = builder.build();
                    AppPromotionController.logger.debug("get promotion apps data of url: " + uri.toString());
                    Request request = new Request.Builder().url(uri.toString()).build();
                    // execute() is synchronous, so this worker thread waits for the whole
                    // response.
                    OkHttpClient client = new OkHttpClient();
                    try {
                        Response response = client.newCall(request).execute();
                        // 304 counts as success: the cache stays as it is and only
                        // RefreshedTimeStamp moves, restarting the 24-hour window.
                        if (response.code() == 304) {
                            AppPromotionController.logger.info("Promotion apps not modified");
                            AppPromotionController.this.prefs.putLong(AppPromotionController.this.context, "RefreshedTimeStamp", System.currentTimeMillis());
                            AppPromotionController.this.notifySuccess(callback);
                            response.close();
                            return;
                        }
                        // Any status outside 200 to 299 fails with a fixed message and leaves
                        // RefreshedTimeStamp alone, so the next call tries again.
                        if (!(response.code() >= 200 && response.code() < 300)) {
                            if (callback != null) {
                                AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, "response not successful"));
                            }
                            response.close();
                            return;
                        }
                        // Codes 201 to 299 reach this branch and are reported as errors from an
                        // integer error_code in the body; a 202 with {"error_code":5} reports
                        // "Error Code: 5".
                        if (response.code() != 200) {
                            AppPromotionController.logger.error("Get promotion apps from server failed, response.code()= " + response.code());
                            try {
                                ResponseBody body = response.body();
                                if (body == null) {
                                    AppPromotionController.logger.error("ResponseBody is null");
                                    return;
                                }
                                int errorCode = new JSONObject(body.string()).getInt("error_code");
                                AppPromotionController.logger.error("Get promotion apps failed, errorCode: " + errorCode);
                                if (callback != null) {
                                    AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, "Error Code: " + errorCode));
                                }
                            } catch (JSONException e) {
                                AppPromotionController.logger.error("JSONException when get promotion apps", e);
                                if (callback != null) {
                                    AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, e.getMessage()));
                                }
                            } catch (IllegalStateException e2) {
                                AppPromotionController.logger.error("IllegalStateException when get promotion apps", e2);
                                if (callback != null) {
                                    AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, e2.getMessage()));
                                }
                            }
                        } else {
                            AppPromotionController.logger.info("Get promotion apps succeeded");
                            try {
                                ResponseBody body = response.body();
                                // A null body returns with no callback and no timestamp change.
                                if (body == null) {
                                    AppPromotionController.logger.error("ResponseBody is null");
                                    return;
                                }
                                // version_tag, region and promotion_apps are all required; a
                                // missing key throws JSONException and onFailure gets its message.
                                JSONObject responseJson = new JSONObject(body.string());
                                String versionTag = responseJson.getString("version_tag");
                                String region = responseJson.getString("region");
                                JSONArray fetchedApps = responseJson.getJSONArray("promotion_apps");
                                // An empty array keeps the previous cache and leaves
                                // RefreshedTimeStamp unchanged, so the next call fetches again,
                                // yet success is still reported.
                                if (fetchedApps != null) {
                                    if (fetchedApps.length() > 0) {
                                        // The event fires only when saveFetchedApps reports a
                                        // package not stored before; a list with the same packages
                                        // is saved without it.
                                        if (AppPromotionController.this.saveFetchedApps(fetchedApps, versionTag, region)) {
                                            EventBus.getDefault().post(new PromotionAppsUpdatedEvent());
                                        }
                                    }
                                }
                                AppPromotionController.this.notifySuccess(callback);
                            } catch (JSONException e3) {
                                AppPromotionController.logger.error("JSONException when get promotion apps", e3);
                                if (callback != null) {
                                    AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, e3.getMessage()));
                                }
                            } catch (IllegalStateException e4) {
                                AppPromotionController.logger.error("IllegalStateException when get promotion apps", e4);
                                if (callback != null) {
                                    AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, e4.getMessage()));
                                }
                            }
                        }
                    } catch (IOException e5) {
                        // Covers connection failures and errors while reading the body with
                        // body.string().
                        AppPromotionController.logger.error("==> onFailure, get promotion apps from server failed", e5);
                        if (callback != null) {
                            AppHolder.runOnMainThread(new FailureCallbackRunnable(AppPromotionController.this, callback, e5.getMessage()));
                        }
                    }
                }
            }).start();
            return;
        }
        logger.info("Last refresh time is within cache period, no need to do refresh.");
        notifySuccess(callback);
    }

    // Stores the fetched list and reports whether it contains any app not stored before
    private boolean saveFetchedApps(JSONArray fetchedApps, String versionTag, String region) {
        boolean hasNewApp = false;
        // Highlight keeps its stored value (default true) unless a new package appears, which
        // forces it to true; it is never cleared here.
        boolean highlight = this.prefs.getBoolean(this.context, "Highlight", true);
        Set<String> storedPackages = new HashSet<>();
        try {
            JSONArray storedApps = new JSONArray(this.prefs.getString(this.context, "PromotionApps", "[]"));
            for (int i = 0; i < storedApps.length(); i++) {
                JSONObject storedApp = storedApps.getJSONObject(i);
                if (storedApp.has("package_name")) {
                    storedPackages.add(storedApp.getString("package_name"));
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }
        try {
            for (int i = 0; i < fetchedApps.length(); i++) {
                JSONObject fetchedApp = fetchedApps.getJSONObject(i);
                // Example: stored {a, b} and fetched [b, c]; c is unknown, so the loop stops there
                // with hasNewApp true.
                if (fetchedApp.has("package_name") && !storedPackages.contains(fetchedApp.getString("package_name"))) {
                    highlight = true;
                    hasNewApp = true;
                    break;
                }
            }
        } catch (JSONException e2) {
            logger.error("JSONException", e2);
        }
        // The fetched array replaces the cache wholesale; these writes run even when the checks
        // above hit JSON errors.
        this.prefs.putString(this.context, "PromotionApps", fetchedApps.toString());
        this.prefs.putLong(this.context, "RefreshedTimeStamp", System.currentTimeMillis());
        this.prefs.putString(this.context, "VersionTag", versionTag);
        this.prefs.putString(this.context, "Region", region);
        this.prefs.putBoolean(this.context, "Highlight", highlight);
        return hasNewApp;
    }

    // True if the package was promoted within the last two hours
    public final boolean isPromotedRecently(String packageName) {
        try {
            // Reads the click records appended by openPromotedApp.
            JSONArray promotedApps = new JSONArray(this.prefs.getString(this.context, "PromotedApps", "[]"));
            for (int i = 0; i < promotedApps.length(); i++) {
                JSONObject promotedApp = promotedApps.getJSONObject(i);
                // Records for the package are checked until a recent one is found. A record without
                // a timestamp throws, and the result is false.
                if (promotedApp.has("package_name") && promotedApp.getString("package_name").equals(packageName)) {
                    // A difference of exactly 7,200,000 ms still counts as recent, and a timestamp
                    // later than now gives a negative difference that counts too.
                    if (System.currentTimeMillis() - promotedApp.getLong("timestamp") <= 7200000) {
                        return true;
                    }
                }
            }
            return false;
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }
        return false;
    }

    /**
     * Copies the array without the positions in indices and keeps order; length 4 with {1, 3}
     * keeps elements 0 and 2, and indices outside the array are ignored. Returns null on a JSON
     * error, and both callers then leave the prefs unchanged.
     */
    static JSONArray excludeIndices(JSONArray array, Set<Integer> indices) {
        try {
            JSONArray remaining = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (!indices.contains(i)) {
                    remaining.put(array.get(i));
                }
            }
            return remaining;
        } catch (JSONException e) {
            logger.error("JSONException", e);
            return null;
        }
    }

    /**
     * Installed apps are launched directly; otherwise the click is recorded and the user is sent
     * to the landing URL or to the store.
     */
    public final void openPromotedApp(Context context, PromotionApp promotionApp) {
        if (promotionApp.installed) {
            AnalyticsManager.getInstance().sendEvent("cross_promotion_launch", new AnalyticsManager.ParamBuilder().put("package_name", promotionApp.packageName).params);
            ComponentName componentName = null;
            // Without launcher_activity, the first activity resolved for the package's launch
            // intent is used; if none resolves, componentName stays null and nothing starts.
            if (TextUtils.isEmpty(promotionApp.launcherActivity)) {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(promotionApp.packageName);
                String activityName = null;
                if (launchIntentForPackage != null) {
                    List<ResolveInfo> activities = queryActivities(packageManager, launchIntentForPackage);
                    if (activities != null && activities.size() > 0) {
                        ActivityInfo activityInfo = activities.get(0).activityInfo;
                        if (activityInfo != null) {
                            activityName = activityInfo.name;
                        }
                    }
                }
                if (!TextUtils.isEmpty(activityName)) {
                    componentName = new ComponentName(promotionApp.packageName, activityName);
                }
            } else {
                componentName = new ComponentName(promotionApp.packageName, promotionApp.launcherActivity);
            }
            if (componentName != null) {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    logger.error("Error when open promoted app " + promotionApp.packageName, e);
                    return;
                }
            }
            return;
        }
        AnalyticsManager.getInstance().sendEvent("cross_promotion_click", new AnalyticsManager.ParamBuilder().put("package_name", promotionApp.packageName).params);
        // The record of package_name and the current time lets AdThinkPackageEventReceiver credit
        // an install within two hours; records are appended only here and removed by
        // refreshInBackground or the receiver.
        if (!TextUtils.isEmpty(promotionApp.packageName)) {
            String packageName = promotionApp.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    JSONArray promotedApps = new JSONArray(this.prefs.getString(this.context, "PromotedApps", "[]"));
                    JSONObject record = new JSONObject();
                    record.put("package_name", packageName);
                    record.put("timestamp", System.currentTimeMillis());
                    promotedApps.put(record);
                    this.prefs.putString(this.context, "PromotedApps", promotedApps.toString());
                } catch (JSONException e2) {
                    logger.error("JSONException", e2);
                }
            }
        }
        // Dereferences host, so host must be set before an app that is not installed is opened.
        boolean jumpPlayStoreDefault = !this.host.isPlayStoreJumpDisabled();
        if (!TextUtils.isEmpty(promotionApp.landingUrl)) {
            logger.debug("Click url for " + promotionApp.packageName + ": " + promotionApp.landingUrl);
            // MarketUrlRedirectActivity receives the landing URL, app name and store-jump flag as
            // extras; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            Intent intent = new Intent(context, MarketUrlRedirectActivity.class);
            intent.putExtra("OriginalUrl", promotionApp.landingUrl);
            intent.putExtra("AppName", promotionApp.displayName);
            intent.putExtra("JumpPlayStoreDefault", jumpPlayStoreDefault);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The fade transition applies only when context is an Activity.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (!TextUtils.isEmpty(promotionApp.packageName)) {
            logger.debug("No click url of " + promotionApp.packageName);
            // Without a landing URL, MarketLinkUtils opens the package in the store directly with
            // fixed campaign labels.
            MarketLinkUtils.openAppInMarket(context, promotionApp.packageName, this.host.getProductCode(), "AppPromotion", "ExternalCrossPromotion", jumpPlayStoreDefault);
        }
    }

    /**
     * Any exception from queryIntentActivities becomes null, which openPromotedApp treats as no
     * resolvable activity.
     */
    private static List<ResolveInfo> queryActivities(PackageManager packageManager, Intent intent) {
        try {
            return packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            logger.error("Exception happens when queryIntentActivities", e);
            return null;
        }
    }

    /**
     * Store link for entries without landing_url, built by MarketLinkUtils with fixed campaign
     * labels.
     */
    private static String generateGooglePlayUrlWithUtm(String packageName) {
        return MarketLinkUtils.buildMarketUrl(MarketLinkUtils.MarketLinkType.GOOGLE_PLAY, packageName, "GalleryVaultApp", "AppPromotion", "ExternalCrossPromotion");
    }
}
