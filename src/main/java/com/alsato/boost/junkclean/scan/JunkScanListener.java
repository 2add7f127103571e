/*
 * Contract for a junk scan: scan reports sizes and items through a ScanCallback, which it polls
 * for cancellation.
 */
package com.alsato.boost.junkclean.scan;

import com.alsato.boost.junkclean.model.item.JunkItem;

public interface JunkScanListener {

    void scan(ScanCallback callback);

    interface ScanCallback {
        boolean isCancelled();

        void onSizeFound(long size);

        void onItemFound(JunkItem item);
    }
}
