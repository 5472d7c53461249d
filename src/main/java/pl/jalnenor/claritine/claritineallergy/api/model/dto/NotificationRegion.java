package pl.jalnenor.claritine.claritineallergy.api.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The region of the selected city, sent with the device registration.
 */
public class NotificationRegion {

    @SerializedName("id")
    @Expose
    private int id;

    public NotificationRegion(int id) {
        this.id = id;
    }
}
