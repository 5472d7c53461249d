package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

import java.util.List;

/**
 * Current weather of one city: its id and name, the temperature in main and the weather
 * conditions (the app reads the icon code of the first one).
 */
public class WeatherResponse {

    public int id;

    public String name;

    public Main main;

    public List<Weather> weather;
}
