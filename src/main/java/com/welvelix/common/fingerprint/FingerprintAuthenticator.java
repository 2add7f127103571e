/*
 * Common contract for fingerprint back ends: two capability checks, one authentication attempt
 * reporting to a FingerprintCallback, and cancel.
 */
package com.welvelix.common.fingerprint;

import android.content.Context;

public interface FingerprintAuthenticator {
    boolean isHardwareAvailable(Context context);

    boolean hasEnrolledFingerprints(Context context);

    boolean authenticate(Context context, FingerprintCallback callback);

    void cancel();

    default boolean isSupported(Context context) {
        return isHardwareAvailable(context) && hasEnrolledFingerprints(context);
    }
}
