package request;

import location.GeoLocation;

/**
 * What a weather request asks for: the place (null: the server's default place).
 */
public class WeatherRequest {
    public final GeoLocation location;

    public WeatherRequest(GeoLocation location) {
        this.location = location;
    }
}
