package request;

/**
 * Told on the main thread when a weather request fails.
 */
public interface ErrorCallback {
    void onError();
}
