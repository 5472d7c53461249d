package pl.jalnenor.claritine.claritineallergy.api.model.dto;

/**
 * What the region dialog of the pollen forecast shows: region name, forecast period and text.
 */
public class WeatherDescription {

    private String regionName;
    private String forecastPeriod;
    private String description;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getForecastPeriod() {
        return forecastPeriod;
    }

    public void setForecastPeriod(String forecastPeriod) {
        this.forecastPeriod = forecastPeriod;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
