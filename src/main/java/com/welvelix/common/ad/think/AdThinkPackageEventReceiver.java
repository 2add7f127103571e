/*
 * Credits installs that follow a cross-promotion click. On a fresh PACKAGE_ADDED broadcast it
 * reads the package name from the data URI and asks AppPromotionController whether that package
 * was clicked within the last two hours. If so, it sends a cross_promotion_installed analytics
 * event and removes the first matching record from the "PromotedApps" preference list, the same
 * list openPromotedApp appends to.
 */
package com.welvelix.common.ad.think;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.analytics.AnalyticsManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdThinkPackageEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            // Updates of an installed app arrive with EXTRA_REPLACING set to true and are ignored,
            // so only first installs are counted.
            if (!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                String packageName = null;
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // For a URI such as package:com.example.app the scheme-specific part is
                        // com.example.app.
                        packageName = data.getSchemeSpecificPart();
                    }
                }
                if (!TextUtils.isEmpty(packageName)) {
                    AppPromotionController appPromotionController = AppPromotionController.getInstance(context);
                    if (appPromotionController.isPromotedRecently(packageName)) {
                        AnalyticsManager.getInstance().sendEvent("cross_promotion_installed", new AnalyticsManager.ParamBuilder().put("package_name", packageName).params);
                        Set<Integer> matchedIndices = new HashSet<>();
                        try {
                            // Reads and rewrites the controller's package-private prefs directly,
                            // with the controller's application context rather than the broadcast
                            // one.
                            JSONArray promotedApps = new JSONArray(appPromotionController.prefs.getString(appPromotionController.context, "PromotedApps", "[]"));
                            for (int i = 0; i < promotedApps.length(); i++) {
                                JSONObject promotedApp = promotedApps.getJSONObject(i);
                                if (promotedApp.has("package_name")) {
                                    if (promotedApp.get("package_name").equals(packageName)) {
                                        matchedIndices.add(i);
                                        // The loop stops at the first match, so if the package was
                                        // clicked several times only the earliest-appended record
                                        // is removed per install.
                                        break;
                                    }
                                }
                            }
                            if (matchedIndices.size() > 0) {
                                JSONArray remainingApps = AppPromotionController.excludeIndices(promotedApps, matchedIndices);
                                // excludeIndices returns null on a JSON error, and the stored list
                                // is then left unchanged.
                                if (remainingApps != null) {
                                    appPromotionController.prefs.putString(appPromotionController.context, "PromotedApps", remainingApps.toString());
                                }
                            }
                        } catch (JSONException e) {
                            AppPromotionController.logger.error("JSONException", e);
                        }
                    }
                }
            }
        }
    }
}
