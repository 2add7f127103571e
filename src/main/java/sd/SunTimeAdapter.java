package sd;

/**
 * A curve adapter that knows the day's sunrise and sunset, so hourly labels can show them.
 */
public interface SunTimeAdapter {
    long getSunriseTime();

    long getSunsetTime();
}
