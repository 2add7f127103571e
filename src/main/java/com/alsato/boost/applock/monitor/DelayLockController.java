/*
 * Per-package delay-lock state that ForegroundAppMonitor reads and writes directly: entries holds
 * packages exempt from relocking, options decides how a revisit is treated, and reset empties
 * entries.
 */
package com.alsato.boost.applock.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DelayLockController {

    Map<String, DelayLockEntry> entries;
    ForegroundAppMonitor.DelayLockOptions options;
    ReLockHintListener listener;
    ExemptPackages exemptPackages;

    DelayLockController() {
        entries = new ConcurrentHashMap<>();
        options = new ForegroundAppMonitor.DelayLockOptions();
        exemptPackages = ExemptPackages.getInstance();
    }

    public final void reset() {
        entries.clear();
    }

    public interface ReLockHintListener {
        void onReLockHint();
    }

    /**
     * Inner class, so instances are created with controller.new; accessCount counts revisits seen
     * by onTopAppChanged.
     */
    public final class DelayLockEntry {
        String packageName;
        int accessCount = 0;

        DelayLockEntry(String packageName) {
            this.packageName = packageName;
        }
    }


}
