package stubs;

import java.io.IOException;

/**
 * Starts the server stand-ins once for the JVM, on this machine, and points the app's server
 * settings at them (the app builds each client once, so the addresses must not change).
 */
public final class Servers {

    private static Servers running;

    public final ApiServer api;
    public final TrackingServer tracking;

    private Servers() throws IOException {
        api = new ApiServer();
        tracking = new TrackingServer();
        System.setProperty("forecast.url", api.url() + "pl/prognoza-dla-alergikow/");
        System.setProperty("weather.url", api.url() + "data/2.5/");
        System.setProperty("notification.url", api.url());
        System.setProperty("tracking.collection.url", tracking.url());
        System.setProperty("tracking.config.url", tracking.url());
    }

    public static synchronized Servers start() throws IOException {
        if (running == null) {
            running = new Servers();
        }
        return running;
    }
}
