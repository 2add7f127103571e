package exception;

/**
 * Why weather could not be had.
 */
public class WeatherException extends Exception {
    public WeatherException(String message) {
        super(message);
    }
}
