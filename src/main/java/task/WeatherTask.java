package task;

import okhttp3.Call;

/**
 * A weather request in flight; cancel drops it and its reply.
 */
public class WeatherTask {
    private final Call call;
    public volatile boolean cancelled;

    public WeatherTask(Call call) {
        this.call = call;
    }

    public void cancel() {
        cancelled = true;
        call.cancel();
    }
}
