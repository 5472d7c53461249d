package pl.jalnenor.claritine.claritineallergy.api.model.dto.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A poll answer; answearChecked holds the user's choice on the device and is not part of the JSON.
 */
public class Answer {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("text")
    @Expose
    private String text;

    private transient boolean answearChecked;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isAnswearChecked() {
        return answearChecked;
    }

    public void setAnswearChecked(boolean answearChecked) {
        this.answearChecked = answearChecked;
    }
}
