package pl.jalnenor.claritine.claritineallergy.api.model.bayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The forecast text for a region; the region id comes as a string, e.g. "3".
 */
public class Description {

    @SerializedName("region")
    @Expose
    private String region;

    @SerializedName("description")
    @Expose
    private String description;

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }
}
