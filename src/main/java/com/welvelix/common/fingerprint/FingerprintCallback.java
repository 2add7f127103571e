/*
 * Receives an attempt's outcome: success, a numeric error code, or a failed match.
 */
package com.welvelix.common.fingerprint;

public interface FingerprintCallback {
    void onSuccess();

    void onError(int errorCode);

    void onFailure();
}
