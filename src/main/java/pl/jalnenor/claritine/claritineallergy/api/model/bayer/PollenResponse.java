/*
 * Holds the four lists that one element of the forecast payload can carry, and Gson fills each
 * from the JSON key of the same name. A key missing from an element leaves its list null, so
 * callers must null-check each getter before use.
 */
package pl.jalnenor.claritine.claritineallergy.api.model.bayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part of the forecast payload. The service sends an array of these, each carrying one of the
 * lists; AllergenForecastFragment merges them into one.
 */
public class PollenResponse {

    @SerializedName("forecasts")
    @Expose
    private List<Forecast> forecasts;

    @SerializedName("allergens")
    @Expose
    private List<Allergen> allergens;

    @SerializedName("regions")
    @Expose
    private List<Region> regions;

    @SerializedName("descriptions")
    @Expose
    private List<Description> descriptions;

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through this
     * object.
     */
    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public List<Allergen> getAllergens() {
        return allergens;
    }

    public void setAllergens(List<Allergen> allergens) {
        this.allergens = allergens;
    }

    /**
     * Null when this element of the array carried one of the other lists instead.
     */
    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public List<Description> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<Description> descriptions) {
        this.descriptions = descriptions;
    }
}
