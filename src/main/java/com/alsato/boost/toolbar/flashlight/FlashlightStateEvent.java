/*
 * Event bus message carrying the torch's latest on or off state.
 */
package com.alsato.boost.toolbar.flashlight;

public final class FlashlightStateEvent {

    public boolean on;

    public FlashlightStateEvent(boolean on) {
        this.on = on;
    }
}
