/*
 * Builds the JSON that the provider wraps in a one-column cursor.
 */
package com.welvelix.common.appcomm;

import org.json.JSONObject;

public interface AppCommJsonHandler {

    JSONObject buildJson();

}
