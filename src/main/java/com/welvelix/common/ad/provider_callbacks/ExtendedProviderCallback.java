/*
 * Adds no methods, so only the three ProviderCallback methods apply.
 */
package com.welvelix.common.ad.provider_callbacks;

public interface ExtendedProviderCallback extends ProviderCallback {
}
