/*
 * A final, non-subclassable import task that adds no behaviour of its own; process passes the
 * screen id and container remapping unchanged to BaseImportTask.
 */
package com.android.launcher3.importer;

import android.content.Context;
import android.util.LongSparseArray;

public final class ImportTask extends BaseImportTask {

    public ImportTask(Context context, String authority) {
        super(context, authority);
    }

    @Override
    public final void process(long screenId, LongSparseArray<Long> containerRemapping)
            throws Exception {
        super.process(screenId, containerRemapping);

    }
}
