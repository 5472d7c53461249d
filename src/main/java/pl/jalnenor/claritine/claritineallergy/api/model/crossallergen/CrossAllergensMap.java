/*
 * Gson model for a JSON object whose "map" key holds the list of cross-allergen entries; the list
 * stays null until it is set or filled by deserialization.
 */
package pl.jalnenor.claritine.claritineallergy.api.model.crossallergen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossAllergensMap {

    @SerializedName("map")
    @Expose
    private List<CrossAllergen> map = null;

    public List<CrossAllergen> getMap() {
        return map;
    }

    public void setMap(List<CrossAllergen> map) {
        this.map = map;
    }

}
