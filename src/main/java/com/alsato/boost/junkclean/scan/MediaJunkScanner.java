package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.util.SparseArray;

import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.JunkItem;

import java.util.Set;

/**
 * Runs the per-category scanners one after another: obsolete APKs (2), log files and thumbnails
 * (1), leftover files of removed apps (4) and, where it is registered, memory (3). Each category
 * is marked finished when its scanner returns.
 */
public class MediaJunkScanner {

    private final Context context;
    private final SparseArray<ScanProgress> progresses;
    private final Set<String> scanState;
    public volatile boolean cancelled;

    public MediaJunkScanner(Context context, SparseArray<ScanProgress> progresses, Set<String> scanState) {
        this.context = context;
        this.progresses = progresses;
        this.scanState = scanState;
    }

    public void scan() {
        ScanProgress apkProgress = progresses.get(2);
        if (apkProgress != null) {
            run(new ApkFileScanner(context, apkProgress, scanState), apkProgress);
        }
        ScanProgress adProgress = progresses.get(1);
        if (adProgress != null) {
            run(new LogFileScanner(context, adProgress, scanState), adProgress);
        }
        ScanProgress residualProgress = progresses.get(4);
        if (residualProgress != null) {
            run(new AppCacheScanner(context, residualProgress, scanState), residualProgress);
        }
        ScanProgress memoryProgress = progresses.get(3);
        if (memoryProgress != null) {
            run(new MemoryUsageScanner(context, memoryProgress, scanState), memoryProgress);
        }
        ScanProgress moreProgress = progresses.get(5);
        if (moreProgress != null && !cancelled) {
            moreProgress.state = 2;
        }
    }

    private void run(JunkScanner scanner, final ScanProgress progress) {
        if (cancelled) {
            return;
        }
        progress.state = 1;
        scanner.scan(new JunkScanListener.ScanCallback() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }

            @Override
            public void onSizeFound(long size) {
                progress.foundSize.addAndGet(size);
            }

            @Override
            public void onItemFound(JunkItem item) {
                synchronized (progress.items) {
                    progress.items.add(item);
                }
            }
        });
        if (!cancelled) {
            progress.state = 2;
        }
    }
}
