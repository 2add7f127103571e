/*
 * Key-value backend from which RemoteConfigBase reads raw strings, longs and key presence.
 */
package com.welvelix.common;

public interface RemoteConfigSource {
    String getPrefix();

    boolean isReady();

    String getString(String str);

    long getLong(String str);

    boolean hasKey(String str);
}
