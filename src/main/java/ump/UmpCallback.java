package ump;

/**
 * Told when a UMP consent update has finished, whatever its outcome.
 */
public interface UmpCallback {
    void onComplete();
}
