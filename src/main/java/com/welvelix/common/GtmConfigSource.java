/*
 * Adapts the static GtmManager to the RemoteConfigSource interface with an empty prefix,
 * forwarding readiness and value reads.
 */
package com.welvelix.common;

import android.text.TextUtils;

public final class GtmConfigSource implements RemoteConfigSource {
    @Override
    public final String getPrefix() {
        return "";
    }

    @Override
    public final boolean isReady() {
        return GtmManager.isReady();
    }

    @Override
    public final String getString(String str) {
        return GtmManager.getString(str);
    }

    @Override
    public final long getLong(String str) {
        return GtmManager.getLong(str);
    }

    @Override
    public final boolean hasKey(String str) {
        return !TextUtils.isEmpty(GtmManager.getString(str));
    }
}
