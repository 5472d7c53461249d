/*
 * Stores a user's allergen choices in UserAllergens; NotificationProfile turns each row into an
 * allergenId and level pair, and AllergenDB can be built from one.
 */
package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** One allergen of a user with the level the user gave it. */
@Table(name = "UserAllergens")
public class UserAllergenDB extends Model {
    @Column(name = "userId")
    private long userId;

    @Column(name = "allergenId")
    private int allergenId;

    @Column(name = "allergyLevel")
    private int allergyLevel;

    /**
     * The name is kept in the row itself, so AllergenDB(UserAllergenDB) gets it without reading
     * the Allergens table.
     */
    @Column(name = "allergenName")
    private String allergenName;

    public UserAllergenDB() {
    }

    /**
     * Sets every column at once; the row is not stored until save() is called.
     */
    public UserAllergenDB(long userId, int allergenId, int allergyLevel, String allergenName) {
        this.userId = userId;
        this.allergenId = allergenId;
        this.allergyLevel = allergyLevel;
        this.allergenName = allergenName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAllergenId() {
        return allergenId;
    }

    public int getAllergyLevel() {
        return allergyLevel;
    }

    public String getAllergenName() {
        return allergenName;
    }
}
