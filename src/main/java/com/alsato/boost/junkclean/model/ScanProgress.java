/*
 * Shared state for one scan: a mode, a state code starting at 0, atomic found and cleaned size
 * counters, and the items found so far.
 */
package com.alsato.boost.junkclean.model;

import com.alsato.boost.junkclean.model.item.JunkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class ScanProgress {

    public int mode;
    public int state;
    public AtomicLong foundSize;
    public AtomicLong cleanedSize;
    /**
     * Scanners check this list so they do not report an item equal to one already found.
     */
    public final List<JunkItem> items;

    public ScanProgress(int mode) {
        this.mode = mode;
        this.state = 0;
        this.foundSize = new AtomicLong(0);
        this.cleanedSize = new AtomicLong(0);
        this.items = new ArrayList<>();
    }
}
