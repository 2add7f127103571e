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
        // Clears pending only while enabled; a disabled scheduler keeps its pending flag set.
        if (scheduler.pending && scheduler.enabled) {
            scheduler.pending = false;
        }
    }
}
