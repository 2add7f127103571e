/*
 * Parses a provider string by cutting it at the first "$" and splitting the rest on "-" into a
 * vendor name and a placement id. The raw input is kept for toString. The input must be non-null.
 */
package com.welvelix.common.ad.info;

import com.welvelix.common.ThLogger;

/**
 * Analyze AdProvider string.
 */
public final class AdProviderString {
    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("260B3F1630111F030A1D2131131F1316"));
    public String rawString;
    public String providerName;
    public String vendorName;
    public String placementId;

    public AdProviderString(String str) {
        rawString = str;
        int i = str.indexOf("$");
        // A "$" only splits the string when it is after the first character. If it is at index 0
        // or absent, the whole input is the provider name.
        if (i > 0) {
            providerName = str.substring(0, i);
        } else {
            providerName = str;
        }
        String[] split = providerName.split("-");
        // Without a "-", vendorName and placementId stay null. For example, "abc$1" gives provider
        // "abc" and both fields null, while "Adm-Main-X" gives vendor "Adm" and placement "Main",
        // and the third part is not used.
        if (split.length <= 1) {
            logger.error("ProviderStr is in wrong format. Provider: " + providerName);
            return;
        }
        vendorName = split[0].trim();
        placementId = split[1].trim();
    }

    @Override
    public final String toString() {
        return rawString;
    }
}
