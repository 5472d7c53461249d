/*
 * Read-only region record filled by Gson, with its id taken from the JSON key regionId. A field
 * absent from the JSON keeps its default, 0 or null.
 */
package pl.jalnenor.claritine.claritineallergy.api.model.bayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A forecast region: its id and name.
 */
public class Region {

    @SerializedName("regionId")
    @Expose
    private int regionId;

    @SerializedName("name")
    @Expose
    private String name;

    public int getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }
}
