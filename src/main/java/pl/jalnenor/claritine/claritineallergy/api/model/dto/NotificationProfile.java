package pl.jalnenor.claritine.claritineallergy.api.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;

/**
 * A profile as sent with the device registration: its id, name, birth year, sex, whether it wants
 * notifications and its allergens with their levels. The user's allergens must be loaded first.
 */
public class NotificationProfile {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("birthYear")
    @Expose
    private int birthYear;

    @SerializedName("sex")
    @Expose
    private String sex;

    @SerializedName("notifications")
    @Expose
    private boolean notifications;

    @SerializedName("allergens")
    @Expose
    private List<ProfileAllergen> allergens = new ArrayList<>();

    public NotificationProfile(UserDB user) {
        id = user.getId();
        name = user.getName();
        birthYear = user.getBirthYear();
        sex = user.getSex();
        notifications = user.isNotofications();
        if (user.getUserAllergens() != null) {
            for (UserAllergenDB allergen : user.getUserAllergens()) {
                allergens.add(new ProfileAllergen(allergen.getAllergenId(), allergen.getAllergyLevel()));
            }
        }
    }

    /**
     * One allergen of the profile and the level the user gave it.
     */
    public static class ProfileAllergen {

        @SerializedName("allergenId")
        @Expose
        private int allergenId;

        @SerializedName("level")
        @Expose
        private int level;

        public ProfileAllergen(int allergenId, int level) {
            this.allergenId = allergenId;
            this.level = level;
        }
    }
}
