package pl.jalnenor.claritine.claritineallergy.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.activeandroid.query.Select;

import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.profile.CreateProfileActivity;

/**
 * Launcher and notification target. Until the first profile flow has finished (LocationFragment
 * sets the app inited flag) or while no user is active, it opens profile creation. Otherwise it
 * makes the active user, with its allergens, the current user and opens MainActivity with the
 * extras it was started with (screenId, pollId, messageId, notificationProfileId).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDB user = new Select().from(UserDB.class).where("active = ?", true).executeSingle();

        Intent intent;
        if (!AppPreferences.getInstance(this).isAppInited() || user == null) {
            intent = new Intent(this, CreateProfileActivity.class);
        } else {
            user.setUserAllergens(new Select().from(UserAllergenDB.class).where("userId = ?", user.getId()).execute());
            AllergyDataManager.getInstance(this).setUser(user);

            intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
        }

        startActivity(intent);
        finish();
    }
}
