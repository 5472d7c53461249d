package pl.jalnenor.claritine.claritineallergy.api.model.crossallergen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the cross-allergen map: an allergen id and the name of an allergen that crosses
 * with it.
 */
public class CrossAllergen {

    @SerializedName("allergenId")
    @Expose
    private int allergenId;

    @SerializedName("name")
    @Expose
    private String name;

    public int getAllergenId() {
        return allergenId;
    }

    public String getName() {
        return name;
    }
}
