package pl.jalnenor.claritine.claritineallergy.api.model.dto.poll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answers sent for a poll: device id, profile id and the ids of the checked answers.
 */
public class PollResponse {

    @SerializedName("mobileApplicationId")
    @Expose
    private Long mobileApplicationId;

    @SerializedName("applicationProfileId")
    @Expose
    private String applicationProfileId;

    @SerializedName("answers")
    @Expose
    private List<Integer> answers;

    public void setMobileApplicationId(Long mobileApplicationId) {
        this.mobileApplicationId = mobileApplicationId;
    }

    public void setApplicationProfileId(String applicationProfileId) {
        this.applicationProfileId = applicationProfileId;
    }

    public void setAnswers(List<Integer> answers) {
        this.answers = answers;
    }
}
