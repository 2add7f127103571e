package com.alsato.boost.phoneboost.core;

import com.alsato.boost.phoneboost.model.MemoryInfoHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the memory use once, at start, and posts it for those who colour the screens by it.
 */
public class PhoneBoostRunnable implements Runnable {
    private final PhoneBoostEngine engine;

    public PhoneBoostRunnable(PhoneBoostEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new MemoryInfoHolder(engine.getMemoryInfo()));
    }
}
