/*
 * Reports running processes as memory junk by running PhoneBoostManager's process scan with a
 * listener that turns each reported process into a ProcessJunkItem. After the scan, it may add one
 * summary item that holds the result's total memory size. Each report calls onSizeFound and then
 * onItemFound. Cancelling the scan callback also stops the process scan.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;

import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.ProcessJunkItem;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.BoostProgressListener;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.model.ProcessListResult;

import java.util.Set;

public final class MemoryUsageScanner extends JunkScanner {

    public MemoryUsageScanner(Context context, ScanProgress progress, Set<String> cleanedPaths) {
        super(context, progress, cleanedPaths);
    }

    @Override
    public final void scan(final ScanCallback callback) {
        PhoneBoostManager phoneBoostManager = PhoneBoostManager.getInstance(context);
        // Returns with nothing reported when the boost manager is not available.
        if (!phoneBoostManager.boostManager.isAvailable()) {
            return;
        }

        ProcessListResult result = PhoneBoostManager.getInstance(context).scanRunningProcesses(new BoostProgressListener() {
            @Override
            public final void onProgress(long totalInM, boolean isPaid, AppProcess currentProcess) {
                // Processes flagged isPaid produce no item.
                if (isPaid) {
                    return;
                }

                // Notify result
                ProcessJunkItem item = new ProcessJunkItem();
                long memorySize = currentProcess.memorySize;
                item.size.set(memorySize);
                // Keyed by package name, so two processes of one package are equal as
                // ProcessJunkItems.
                item.key = currentProcess.packageName;
                item.selected = true;
                item.processInfo = currentProcess;
                item.title = currentProcess.appName;
                item.comment = MemoryUsageScanner.this.context.getString(com.alsato.boost.base.R.string.comment_suggest_to_clean);
                callback.onSizeFound(memorySize);
                callback.onItemFound(item);
            }

            @Override
            public final boolean isCancelled() {
                return callback.isCancelled();
            }
        });
        // The summary is added when the result is marked complete or has no items. An incomplete
        // result with at least one item adds no summary.
        if (result.complete || (result.items == null || result.items.isEmpty())) {
            // Notify result
            ProcessJunkItem item = new ProcessJunkItem();
            // No key is set, so this item is told apart by isSystemMemory rather than by package.
            item.isSystemMemory = true;
            item.selected = true;
            long memorySize = result.totalSize;
            item.size.set(memorySize);
            item.title = this.context.getString(com.alsato.boost.base.R.string.title_memory_usage);
            item.comment = this.context.getString(com.alsato.boost.base.R.string.comment_suggest_to_clean);
            callback.onSizeFound(memorySize);
            callback.onItemFound(item);
        }
    }
}
