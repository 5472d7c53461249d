package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

/**
 * One weather condition; icon is its code, e.g. "10d".
 */
public class Weather {

    public String icon;
}
