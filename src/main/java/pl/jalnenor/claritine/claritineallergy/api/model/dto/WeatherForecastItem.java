package pl.jalnenor.claritine.claritineallergy.api.model.dto;

/**
 * One row of the weather forecast list: day name, temperature text and weather icon code.
 */
public class WeatherForecastItem {

    private String day;
    private String temperature;
    private String weatherIcon;

    public WeatherForecastItem(String day, String temperature, String weatherIcon) {
        this.day = day;
        this.temperature = temperature;
        this.weatherIcon = weatherIcon;
    }

    public String getDay() {
        return day;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    @Override
    public String toString() {
        return day + " " + temperature + " " + weatherIcon;
    }
}
