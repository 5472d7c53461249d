package pl.jalnenor.claritine.claritineallergy.api.model.dto.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message from the notification API; the app shows its long text.
 */
public class NotificationMessage {

    @SerializedName("longText")
    @Expose
    private String longText;

    public String getLongText() {
        return longText;
    }
}
