/*
 * Collects the key-value items reported for one feature; FeatureReporter calls getData with the
 * application context and merges the items into a map.
 */
package com.welvelix.report;

import android.content.Context;

import java.util.List;

public interface FeatureHandler {
    List<DataItem> getData(Context appContext);

    final class DataItem {
        String key;
        String value;

        public DataItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
