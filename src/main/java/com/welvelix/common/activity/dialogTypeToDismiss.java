package com.welvelix.common.activity;

public final class dialogTypeToDismiss implements Runnable {
    final DismissScheduler scheduler;
    final boolean force;
    final Class type;

    public dialogTypeToDismiss(DismissScheduler scheduler, Class type, boolean force) {
        this.scheduler = scheduler;
        this.type = type;
        this.force = force;
    }

    @Override
    public final void run() {
        // Still paused a second after leaving the foreground: the app went to the background.
        if (scheduler.foreground && scheduler.paused) {
            scheduler.foreground = false;
            if (scheduler.backgroundCallback != null) {
                scheduler.backgroundCallback.run();
            }
        }
    }
}
