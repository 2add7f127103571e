package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.util.SparseArray;

import com.alsato.boost.junkclean.model.ScanProgress;
import com.welvelix.common.ThLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One junk scan: the progress of each category (by category id), the rule-based file scanner and
 * the media/per-category scanner that fill it. An instance runs once.
 */
public class JunkScanManager {
    public static final ThLogger log = ThLogger.forClass(JunkScanManager.class);

    public final Context context;
    public final SparseArray<ScanProgress> progresses = new SparseArray<>();
    /**
     * Paths already reported in this scan, shared by both scanners.
     */
    public final Set<String> scanState = Collections.synchronizedSet(new HashSet<String>());
    public FileJunkScanner fileJunkScanner;
    public MediaJunkScanner mediaJunkScanner;
    public volatile boolean started;
    public volatile boolean cancelled;

    public JunkScanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void cancel() {
        cancelled = true;
        if (fileJunkScanner != null) {
            fileJunkScanner.cancelled = true;
        }
        if (mediaJunkScanner != null) {
            mediaJunkScanner.cancelled = true;
        }
    }

    /**
     * Marks every category finished and returns the progress array with its items.
     */
    public SparseArray<ScanProgress> collectResults() {
        for (int i = 0; i < progresses.size(); i++) {
            progresses.valueAt(i).state = 2;
        }
        return progresses;
    }
}
