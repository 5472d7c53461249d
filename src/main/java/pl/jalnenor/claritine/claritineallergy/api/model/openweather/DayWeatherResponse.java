package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

import java.util.List;

/**
 * Daily forecast of one city, one entry per day starting today.
 */
public class DayWeatherResponse {

    public List<DayList> list;
}
