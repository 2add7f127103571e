/*
 * Base observer whose creation, event and destruction callbacks do nothing by default, so
 * subclasses override only the ones they need.
 */
package com.alsato.boost.main.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityServiceObserver {
    public void onServiceCreated(AccessibilityService service) {

    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {

    }

    public void onServiceDestroyed(AccessibilityService service) {

    }
}
