package pl.jalnenor.claritine.claritineallergy.api.model.dto.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A poll question: its text, its answers and whether more than one answer may be checked.
 */
public class Question {

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("multipleChoice")
    @Expose
    private boolean multipleChoice;

    @SerializedName("answers")
    @Expose
    private List<Answer> answers;

    public String getText() {
        return text;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
