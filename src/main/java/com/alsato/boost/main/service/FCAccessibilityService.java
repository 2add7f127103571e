/*
 * Accessibility service that passes its lifecycle and events on to a list of observers, built in
 * onCreate with a single HibernateService. Each accessibility event goes to the observers in list
 * order, and onDestroy notifies every observer before the platform teardown runs.
 */
package com.alsato.boost.main.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.alsato.boost.batterysaver.accessibility.HibernateService;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.List;

public class FCAccessibilityService extends AccessibilityService {
    private static final ThLogger logger = ThLogger.forClass(FCAccessibilityService.class);

    private List<AccessibilityServiceObserver> observers;

    @Override
    public void onCreate() {
        super.onCreate();
        // The list is created here, so it exists before any event or destroy callback loops over
        // it.
        observers = new ArrayList<>();
        observers.add(new HibernateService());
        for (AccessibilityServiceObserver observer : observers) {
            observer.onServiceCreated(this);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        for (AccessibilityServiceObserver observer : observers) {
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        for (AccessibilityServiceObserver observer : observers) {
            observer.onAccessibilityEvent(this, event);
        }
    }

    @Override
    public void onInterrupt() {
        for (AccessibilityServiceObserver observer : observers) {
        }
    }

    @Override
    public void onDestroy() {
        for (AccessibilityServiceObserver observer : observers) {
            observer.onServiceDestroyed(this);
        }
        // Observers are told first; super.onDestroy runs only after every onServiceDestroyed call
        // returns.
        super.onDestroy();
    }

}
