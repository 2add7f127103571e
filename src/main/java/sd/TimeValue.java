package sd;

/**
 * A point in time, in epoch milliseconds.
 */
public class TimeValue {
    private final long millis;

    public TimeValue(long millis) {
        this.millis = millis;
    }

    public long millis() {
        return millis;
    }
}
