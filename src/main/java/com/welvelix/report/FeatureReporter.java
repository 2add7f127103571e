/*
 * Singleton that gathers data for the requested feature ids: each id is looked up in
 * featureHandlers, its handler's items are flattened into a map, and the map is passed to
 * dataSender. Callers must fill both public fields before reporting; otherwise reporting logs an
 * error and does nothing.
 */
package com.welvelix.report;

import android.content.Context;

import com.welvelix.common.ThLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureReporter {
    private static final ThLogger LOGGER = ThLogger.getLogger(ThLogger.decodeString("210A0E102A1513350A1F0B2D133508011B16300B1A021D"));
    private static volatile FeatureReporter sFeatureReporter;

    public Map<String, FeatureHandler> featureHandlers = new HashMap<>();
    public DataSender dataSender;

    public static FeatureReporter getInstance() {
        if (sFeatureReporter == null) {
            synchronized (FeatureReporter.class) {
                if (sFeatureReporter == null) {
                    sFeatureReporter = new FeatureReporter();
                }
            }
        }
        return sFeatureReporter;
    }

    private FeatureReporter() {
    }

    /**
     * Ids without a handler, and ids whose handler returns null or no items, are logged and
     * skipped, so exactly one send happens for each id that has data.
     */
    public final void reportFeatures(Context context, Set<String> featureIds) {
        if (featureIds.size() <= 0) {
            LOGGER.error("featureIdsToReport is null or empty");
            return;
        }
        DataSender dataSender = this.dataSender;
        if (dataSender == null) {
            LOGGER.error("dataSender is null");
            return;
        }
        Map<String, FeatureHandler> map = this.featureHandlers;
        if (map == null || map.size() <= 0) {
            LOGGER.error("mFeatureHandlers is null or empty");
            return;
        }
        List<FeatureHandler.DataItem> dataItemList;
        for (String str : featureIds) {
            if (this.featureHandlers.get(str) == null) {
                LOGGER.info("No mapped feature handler, featureId: " + str);
            } else {
                // Handlers receive the application context rather than the caller's context.
                dataItemList = this.featureHandlers.get(str).getData(context.getApplicationContext());
                if (dataItemList == null || dataItemList.size() <= 0) {
                    LOGGER.debug("No data for featureId: " + str);
                } else {
                    Map<String, String> hashMap = new HashMap<>();
                    for (FeatureHandler.DataItem dataItem : dataItemList) {
                        // Null items are skipped, and if two items share a key, the later item's
                        // value is kept.
                        if (dataItem == null) {
                            continue;
                        }
                        hashMap.put(dataItem.key, dataItem.value);
                    }
                    dataSender.send(str, hashMap);
                }
            }
        }
    }
}
