package pl.jalnenor.claritine.claritineallergy.api.model.dto.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A poll from the notification API: a title and its questions.
 */
public class Poll {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("questions")
    @Expose
    private List<Question> questions;

    public String getTitle() {
        return title;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
