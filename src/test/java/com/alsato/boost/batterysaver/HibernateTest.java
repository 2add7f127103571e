package com.alsato.boost.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alsato.boost.batterysaver.accessibility.HibernateService;
import com.alsato.boost.batterysaver.core.HibernateConfigPrefs;
import com.alsato.boost.batterysaver.core.HideFloatingWindowPrefs;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.main.service.FCAccessibilityService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.common.ui.thinklist.ThinkList;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HibernateTest.ShadowWindowNodeInfo.class)
public class HibernateTest {

    /** The Settings window on screen: what a node search finds, as Android searches a window. */
    static final List<AccessibilityNodeInfo> window = new ArrayList<>();

    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowWindowNodeInfo extends ShadowAccessibilityNodeInfo {
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (AccessibilityNodeInfo node : window) {
                CharSequence nodeText = node.getText();
                if (nodeText != null && nodeText.toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(node);
                }
            }
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (AccessibilityNodeInfo node : window) {
                if (viewId.equals(node.getViewIdResourceName())) {
                    found.add(node);
                }
            }
            return found;
        }
    }

    private static AccessibilityNodeInfo node(String className, String text, String viewId) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setViewIdResourceName(viewId);
        node.setEnabled(true);
        window.add(node);
        return node;
    }

    private static void windowChanged(FCAccessibilityService service, String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(AccessibilityNodeInfo.obtain());
        service.onAccessibilityEvent(event);
    }

    private static List<Integer> actions(AccessibilityNodeInfo node) {
        return ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).getPerformedActions();
    }

    @Test
    public void whileHibernatingTheServicePressesForceStopAndConfirms() {
        Context app = RuntimeEnvironment.getApplication();
        List<Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        ServiceController<FCAccessibilityService> controller = Robolectric.buildService(FCAccessibilityService.class).create();
        FCAccessibilityService service = controller.get();
        window.clear();
        AccessibilityNodeInfo label = node("android.widget.TextView", "Force stop the app?", null);
        AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop", null);
        AccessibilityNodeInfo ok = node("android.widget.Button", "OK", "android:id/button1");

        // Not asked to hibernate: the Settings screen is left alone.
        windowChanged(service, "com.android.settings.applications.InstalledAppDetailsTop");
        assertTrue(actions(forceStop).isEmpty());

        HibernateService.enableHibernate(app);
        shadowOf(Looper.getMainLooper()).idle();
        windowChanged(service, "com.android.settings.applications.InstalledAppDetailsTop");
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), actions(forceStop));
        assertTrue(actions(label).isEmpty());
        // Labels match as Android matches text, ignoring case: the table's first label finds it,
        // and the first match ends the search.
        assertEquals(0, HibernateConfigPrefs.getForceStopSelection(app));
        for (Pair<String, android.os.Bundle> event : events) {
            assertFalse(event.first.equals("hibernate_find_force_stop_failed"));
        }

        windowChanged(service, "android.app.AlertDialog");
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), actions(ok));

        HibernateService.disableHibernate(app);
        shadowOf(Looper.getMainLooper()).idle();
        windowChanged(service, "com.android.settings.applications.InstalledAppDetailsTop");
        assertEquals(1, actions(forceStop).size());
        controller.destroy();
    }

    @Test
    public void aSettingsScreenWithoutTheButtonIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        List<Pair<String, android.os.Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        FCAccessibilityService service = Robolectric.buildService(FCAccessibilityService.class).create().get();
        window.clear();
        node("android.widget.Button", "Uninstall", null);
        HibernateService.enableHibernate(app);
        shadowOf(Looper.getMainLooper()).idle();
        windowChanged(service, "com.android.settings.applications.InstalledAppDetailsTop");
        assertEquals("hibernate_find_force_stop_failed", events.get(events.size() - 1).first);
        HibernateService.disableHibernate(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDeveloperToggleHidesTheFloatingWindow() {
        HibernateDeveloperActivity activity = Robolectric.buildActivity(HibernateDeveloperActivity.class).setup().get();
        ThinkList list = activity.findViewById(R.id.tl_main);
        assertFalse(HideFloatingWindowPrefs.isHideFloatingWindowEnabled(activity));
        list.getChildAt(0).performClick();
        assertTrue(HideFloatingWindowPrefs.isHideFloatingWindowEnabled(activity));
        activity.recreate();
        list.getChildAt(0).performClick();
        assertFalse(HideFloatingWindowPrefs.isHideFloatingWindowEnabled(activity));
    }
}
