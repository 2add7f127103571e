/*
 * Delivers one feature's collected key-value data under its feature id.
 */
package com.welvelix.report;

import java.util.Map;

public interface DataSender {
    void send(String featureId, Map<String, String> data);
}
