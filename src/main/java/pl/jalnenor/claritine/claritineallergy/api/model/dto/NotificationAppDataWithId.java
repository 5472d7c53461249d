package pl.jalnenor.claritine.claritineallergy.api.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration body for an update (PUT): the same data with the id the API gave on the first POST.
 */
public class NotificationAppDataWithId extends NotificationAppData {

    @SerializedName("id")
    @Expose
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
