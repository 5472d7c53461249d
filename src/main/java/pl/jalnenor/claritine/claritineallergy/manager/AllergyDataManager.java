package pl.jalnenor.claritine.claritineallergy.manager;

import android.content.Context;

import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationProfile;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.RunLogDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.location.LocationFragment;

/**
 * Process-wide holder for the current user plus ActiveAndroid queries over cities, run logs and
 * users.
 */
public class AllergyDataManager {
    public static final String TAG = AllergyDataManager.class.getSimpleName();
    private static AllergyDataManager instance = null;

    private static Context appContext;
    private UserDB user;

    /**
     * Every call replaces appContext with the caller's application context, while the instance is
     * created only once under the class lock.
     */
    public static AllergyDataManager getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        synchronized (AllergyDataManager.class) {
            if (instance == null) {
                instance = new AllergyDataManager(ctx.getApplicationContext());
            }
        }
        return instance;
    }

    private AllergyDataManager(Context ctx) {
        appContext = ctx;
    }

    /**
     * Return singleton instance of current user
     *
     * @return current user, or a new empty UserDB if none is set
     */
    public UserDB getUser() {
        // A fresh unsaved UserDB is returned each time no user is set, so changes to it are not
        // kept here.
        if (user == null) {
            return new UserDB();
        }

        return user;
    }

    /**
     * Set new singleton instance as current user
     *
     * @param user
     */
    public void setUser(UserDB user) {
        this.user = user;
    }

    /**
     * Get currently selected CityDB, or the default city if none is selected.
     *
     * @return selected CityDB
     */
    public CityDB getSelectedCity() {
        // If several rows are marked selected, executeSingle returns just one of them.
        CityDB selectedCity = new Select().from(CityDB.class).where("selected = ?", true).executeSingle();

        // Falls back to LocationFragment.defaultCityId; the result is still null when that city is
        // not stored.
        if (selectedCity == null) {
            // no city is selected, so get default value
            selectedCity = new Select().from(CityDB.class).where("cityId = ?", LocationFragment.defaultCityId).executeSingle();
        }

        return selectedCity;
    }

    /**
     * Gets dates from RunLogDB
     *
     * @return List of dates
     */
    public List<String> getRunLogDates() {
        List<RunLogDB> logDateObject = new Select().from(RunLogDB.class).execute();
        List<String> dates = new ArrayList<>();

        for (RunLogDB runLayDate : logDateObject) {
            dates.add(runLayDate.getDate());
        }

        return dates;
    }

    /**
     * Saves RunLog date
     */
    public void saveRunLog() {
        // create format
        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        // The pattern includes milliseconds and a numeric zone offset, so a stored value looks
        // like 2015-03-01T10:20:30.000+0100. Uses the device default locale and zone.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);

        String now = format.format(new Date());

        // save it
        RunLogDB runLog = new RunLogDB();
        runLog.setDate(now);
        runLog.save();
    }

    /**
     * Gets notification profiles retrieved from UserDB
     *
     * @return List of NotificationProfile
     */
    public List<NotificationProfile> getNotificationProfiles() {
        List<NotificationProfile> profiles = new ArrayList<>();


        // Only users with a name become notification profiles; unnamed rows are skipped.
        List<UserDB> userDBList = new Select().from(UserDB.class).where("name IS NOT NULL").execute();

        for (UserDB user : userDBList) {
            // Allergens are loaded onto each user before the profile is built, so
            // NotificationProfile sees them.
            user.setUserAllergens(new Select().from(UserAllergenDB.class).where("userId = ? ",
                    user.getId()).execute());

            profiles.add(new NotificationProfile(user));
        }

        return profiles;
    }

    /**
     * Get number of users
     *
     * @return number of users
     */
    public int countUsers() {
        return new Select().from(UserDB.class).count();
    }

    /**
     * Gets all user
     *
     * @return List of UserDB
     */
    public List<UserDB> getAllUsers() {
        return new Select().from(UserDB.class).execute();
    }
}
