/*
 * Keeps profiles in the Users table through ActiveAndroid; NotificationProfile copies name, birth
 * year, sex, the notification flag and the loaded allergens into the registration body, and uses
 * the Model row id as the profile id.
 */
package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * A profile. The user's allergens are stored as UserAllergenDB rows and only carried here in
 * memory once loaded.
 */
@Table(name = "Users")
public class UserDB extends Model {
    @Column(name = "name")
    private String name;

    @Column(name = "birthYear")
    private int birthYear;

    @Column(name = "sex")
    private String sex;

    @Column(name = "imageUrl")
    private String imageUrl;

    @Column(name = "active")
    private boolean active;

    @Column(name = "notofications")
    private boolean notofications;

    @Column(name = "anonymous")
    private boolean anonymous;

    /**
     * Not a column: it stays null until setUserAllergens is called, NotificationProfile then sends
     * no allergens, and saving the user never writes this list.
     */
    private List<UserAllergenDB> userAllergens;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isNotofications() {
        return notofications;
    }

    public void setNotofications(boolean notofications) {
        this.notofications = notofications;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Returns the held list itself, or null when nothing was loaded; callers must check for null
     * as NotificationProfile does.
     */
    public List<UserAllergenDB> getUserAllergens() {
        return userAllergens;
    }

    /**
     * Only replaces the in-memory list; UserAllergens rows change only through their own save().
     */
    public void setUserAllergens(List<UserAllergenDB> userAllergens) {
        this.userAllergens = userAllergens;
    }
}
