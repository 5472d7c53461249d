package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

import java.util.List;

/**
 * One day of the daily forecast: dt in seconds since the epoch, its temperatures and conditions.
 */
public class DayList {

    public long dt;

    public Temp temp;

    public List<Weather> weather;
}
