package sd;

/**
 * The value an item of a WeatherCurveView puts on the curve, and the time it is for.
 */
public class DataPoint {
    private final float value;
    public final TimeValue time;

    public DataPoint(float value, TimeValue time) {
        this.value = value;
        this.time = time;
    }

    public float value() {
        return value;
    }
}
