package com.alsato.boost.junkclean.cache;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.welvelix.common.AppHolder;

/**
 * Whether the junk scan can list memory junk: only where the running processes can be read.
 */
public final class MemoryJunkSupport {

    private MemoryJunkSupport() {
    }

    public static boolean isSupported() {
        return AppHolder.appContext != null
                && PhoneBoostManager.getInstance(AppHolder.appContext).boostManager.isAvailable();
    }
}
