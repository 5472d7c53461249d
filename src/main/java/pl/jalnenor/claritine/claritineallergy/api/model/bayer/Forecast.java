package pl.jalnenor.claritine.claritineallergy.api.model.bayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The level and trend of one allergen in one region for the period from startDate to endDate
 * (yyyy-MM-dd). The app also builds its own rows with this class: id is then the allergen id.
 */
public class Forecast {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("allergen")
    @Expose
    private int allergen;

    @SerializedName("region")
    @Expose
    private int region;

    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("trend")
    @Expose
    private int trend;

    @SerializedName("concentration")
    @Expose
    private int concentration;

    private String allergenName;

    public Forecast(long id, String allergenName, int trend, int concentration) {
        this.id = id;
        this.allergenName = allergenName;
        this.trend = trend;
        this.concentration = concentration;
    }

    public long getId() {
        return id;
    }

    public int getAllergen() {
        return allergen;
    }

    public int getRegion() {
        return region;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTrend() {
        return trend;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public int getConcentration() {
        return concentration;
    }

    public void setConcentration(int concentration) {
        this.concentration = concentration;
    }

    public String getAllergenName() {
        return allergenName;
    }
}
