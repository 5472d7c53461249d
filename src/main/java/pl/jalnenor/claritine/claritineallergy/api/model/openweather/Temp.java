package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

/**
 * The day's temperatures; the app shows max.
 */
public class Temp {

    public double max;
}
